/*
 * Checks one 2 by 1 obstacle centred at the origin: which of eight regions a point falls in, the
 * vector to the outline, and the corner positions.
 */
package welvara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ObstacleTest {
    /** Spans x -1..1 and y -0.5..0.5. */
    private final Obstacle box = new Obstacle(null, new Vector(0, 0), 2, 1, Color.blue, "box");

    /**
     * Compares by the length of the difference within 1e-12; the message shows the actual vector.
     */
    private static void assertVector(double x, double y, Vector v) {
        assertEquals(0, v.sub(new Vector(x, y)).mag(), 1e-12, "(" + v.X() + ", " + v.Y() + ")");
    }

    /**
     * Each case is x, y, region, then the expected vector. For example, (3, 2) lies NE, and the NE
     * corner (1, 0.5) minus (3, 2) gives (-2, -1.5).
     */
    @Test
    void regionAndDistanceVectorAroundTheObstacle() {
        // x, y of the point, its region, and the vector to the nearest point of the outline
        double[][] cases = {
            { 0, 2, Obstacle.N, 0, -1.5 }, { 3, 2, Obstacle.NE, -2, -1.5 },
            { 3, 0, Obstacle.E, -2, 0 }, { 3, -2, Obstacle.SE, -2, 1.5 },
            { 0, -2, Obstacle.S, 0, 1.5 }, { -3, -2, Obstacle.SW, 2, 1.5 },
            { -3, 0, Obstacle.W, 2, 0 }, { -3, 2, Obstacle.NW, 2, -1.5 },
        };
        for (double[] c : cases) {
            Vector point = new Vector(c[0], c[1]);
            assertEquals((int) c[2], box.getRelPos(point));
            assertVector(c[3], c[4], box.getDistVect(point));
        }
    }

    @Test
    void cornersStayPutWhenAskedAgainAndOnlyDiagonalsAreCorners() {
        // Asking twice shows that the corner query does not change the obstacle.
        for (int time = 0; time < 2; time++) {
            assertVector(1, 0.5, box.getCornerPos(Obstacle.NE));
            assertVector(1, -0.5, box.getCornerPos(Obstacle.SE));
            assertVector(-1, -0.5, box.getCornerPos(Obstacle.SW));
            assertVector(-1, 0.5, box.getCornerPos(Obstacle.NW));
        }
        // N is a side region, not a corner, and it yields the zero vector.
        assertTrue(box.getCornerPos(Obstacle.N).isZero());
    }
}
