/*
 * Tests a robot's radar and compass directly on a Floor with no window. The single box replaces
 * the floor's obstacles, and setNumbOfObstacles(1) makes it the only one counted. ping places the
 * robot facing north, turns the radar and measures the beam. The compass test advances the robot
 * with update under different swings.
 */
package welvara;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** Robot's geometry on a floor of layout 0's start and one box spanning x 4..6 and y 4.5..5.5. */
class RobotTest {
    private final Floor floor = new Floor(null);
    private final Robot car = floor.car;

    RobotTest() {
        floor.obstacles = new Obstacle[] { new Obstacle(floor, new Vector(5, 5), 2, 1, Color.blue, "box") };
        floor.setNumbOfObstacles(1);
    }

    /**
     * The radar angle counts clockwise from the heading. From (8, 2), 326 points 34 degrees west
     * of north and meets the east face x = 6 after 2 m across and 2·tan 56° up.
     */
    private double ping(double x, double y, int degrees) {
        car.setPos(new Vector(x, y), Math.PI / 2);
        car.setRadarDirection(degrees);
        return car.findRadarBeam().mag();
    }

    @Test
    void radarMeetsTheFacesSeenFromASideAndFromACornerRegion() {
        // south of the box, facing north
        assertEquals(2.5, ping(5, 2, 0), 1e-9);
        assertEquals(2.5 / Math.cos(Math.toRadians(20)), ping(5, 2, 20), 1e-9);
        // Facing away from the box, the beam measures 100.
        assertEquals(100, ping(5, 2, 180), 1e-9);
        // south-east of it: the east face, then the south face
        assertEquals(Math.hypot(2, 2 * Math.tan(Math.toRadians(56))), ping(8, 2, 326), 1e-9);
        // At 310 the beam reaches the south face y = 4.5 first: 2.5 up and 2.5·tan 50° ≈ 2.98
        // across, to x ≈ 5.02.
        assertEquals(Math.hypot(2.5, 2.5 * Math.tan(Math.toRadians(50))), ping(8, 2, 310), 1e-9);
    }

    /**
     * Swing 0.5 turns 9 degrees in ten updates, and twenty updates at -0.5 bring it back to 351. A
     * math angle of π reads 270, and -π/2 reads 180.
     */
    @Test
    void compassHeadingFollowsTurnsClockwiseFromNorth() {
        car.update();
        assertEquals(0, car.getCompassHeading());
        car.setSwing(0.5);
        for (int i = 0; i < 10; i++) car.update();
        assertEquals(9, car.getCompassHeading());
        car.setSwing(-0.5);
        for (int i = 0; i < 20; i++) car.update();
        assertEquals(351, car.getCompassHeading());
        car.setSwing(0);
        car.setPos(car.getPos(), Math.PI);
        car.update();
        assertEquals(270, car.getCompassHeading());
        car.setPos(car.getPos(), -Math.PI / 2);
        car.update();
        assertEquals(180, car.getCompassHeading());
    }
}
