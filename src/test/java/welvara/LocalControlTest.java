package welvara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JSlider;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Local control: a person drives, after SET LOCAL CONTROL on a connected target. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LocalControlTest extends TargetHarness {
    @BeforeAll
    static void connectThenGoLocal() throws Exception {
        // Connecting comes first; the title must read REMOTE CONTROL before the switch to local is
        // clicked.
        start("115200");
        await(() -> app.getTitle().equals("  Robot Simulator  REMOTE CONTROL"));
        click("SET  LOCAL CONTROL");
        await(() -> !app.floor.getRemoteControl());
    }

    @BeforeEach
    void backToStart() throws Exception {
        // Sliders go to zero first so the robot stops moving before the reset below.
        onEdt(() -> {
            app.control.speedSlider.setValue(0);
            app.control.swingSlider.setValue(0);
            app.control.radarSlider.setValue(0);
        });
        // The reset is repeated until the position check passes, since the program's own ticks can
        // still change the robot between a single reset and the check.
        await(() -> {
            onEdt(app::reset);
            return atStart();
        });
        // Drops any frames left over from setup so that expect and expectNothing only see this
        // test's output.
        clearFrames();
    }

    /**
     * Throws ClassCastException if the slider's border is not a TitledBorder.
     */
    private static String title(JSlider slider) {
        return ((TitledBorder) slider.getBorder()).getTitle();
    }

    /**
     * Runs first so the radar read-out still shows NA before any ping.
     */
    @Test
    @Order(1) // before any ping
    void readOutShowsTheRobotsState() throws Exception {
        shows("Position  X: 9.50  Y: 0.50");
        shows("Speed:   0.0 m/s ");
        shows("Heading:   0 degrees ");
        shows("Radar distance: NA ");
        shows("Time: 0.0 seconds ");
        onEdt(() -> {
            app.control.speedSlider.setValue(5);
            app.control.swingSlider.setValue(-3);
            app.control.radarSlider.setValue(-90);
        });
        // Slider values are tenths: 5 reads as 50% forward and drives at 0.5 m/s, and -3 is 30%
        // left. The radar value -90 shows as 270 degrees.
        assertEquals(" Throttle:  50% forward ", title(app.control.speedSlider));
        assertEquals(" Swing:  30% left ", title(app.control.swingSlider));
        assertEquals(" Radar direction:  270 degrees ", title(app.control.radarSlider));
        shows("Speed:   0.5 m/s ");
        shows("Time: 0.1 seconds ");
    }

    @Test
    void slidersDriveAndTurnAndAHitZeroesThem() throws Exception {
        // From the start at y 0.5, speed 5 moves the robot north past y 0.7.
        onEdt(() -> app.control.speedSlider.setValue(5));
        await(() -> app.floor.car.getPos().Y() > 0.7);
        onEdt(() -> app.control.swingSlider.setValue(5));
        // A positive swing turns the compass heading clockwise from 0, so it lands between 10 and
        // 180.
        await(() -> app.floor.car.getCompassHeading() > 10 && app.floor.car.getCompassHeading() < 180);
        await(() -> app.floor.car.hitObstacle());
        // The hit resets both sliders to zero by itself.
        await(() -> app.control.speedSlider.getValue() == 0 && app.control.swingSlider.getValue() == 0);
    }

    @Test
    void radarPingShowsAndSendsTheDistance() throws Exception {
        onEdt(() -> app.control.radarSlider.setValue(-90));
        click(" RADAR PING ");
        // A local ping is also sent to the target as a D frame: 1.45 m becomes D0145.
        expect("D0145");
        shows("Radar distance:  1.45 metres ");
    }

    @Test
    void eachLayoutBringsItsWallsAndStart() throws Exception {
        // Layout i starts at start[i], and the x of its eighth obstacle tells the layouts apart.
        double[][] start = { { 9.5, 0.5 }, { 9.0, 1.0 }, { 9.0, 1.0 }, { 9.0, 1.0 } };
        double[] eighthWallX = { 2.0, 4.0, 7.0, 6.0 };
        // The loop counts down so it ends on layout 0. That layout's start, (9.5, 0.5), is the one
        // atStart checks.
        for (int i = 3; i >= 0; i--) {
            int layout = i;
            // Moving the robot away first means the X match below can only come from the new
            // layout's start.
            place(5.0, 5.0, 0);
            chooseLayout(layout);
            await(() -> app.floor.car.getPos().X() == start[layout][0]);
            assertEquals(start[layout][1], app.floor.car.getPos().Y());
            assertEquals(eighthWallX[layout], app.floor.obstacles[7].getPos().X());
        }
        // Changing layouts in local mode sends no frame.
        expectNothing();
    }

    @Test
    void resetButtonPutsTheRobotAndSlidersBack() throws Exception {
        onEdt(() -> {
            app.control.speedSlider.setValue(5);
            app.control.swingSlider.setValue(-2);
        });
        await(() -> app.floor.car.getPos().Y() > 0.7);
        click("RESET");
        await(TargetHarness::atStart);
        assertEquals(0, app.control.speedSlider.getValue());
        assertEquals(0, app.control.swingSlider.getValue());
        // Reset in local mode sends nothing to the target.
        expectNothing();
    }

    @Test
    void controlButtonSwitchesBothWays() throws Exception {
        click("SET  REMOTE CONTROL");
        // Going remote sends a "?" status request, and the radar button changes to DISABLED.
        expect("?");
        assertTrue(app.floor.getRemoteControl());
        assertNotNull(button(app.control, " DISABLED "));
        onEdt(() -> app.control.speedSlider.setValue(3));
        // In remote mode the speed slider no longer drives the robot.
        assertEquals(0.0, app.floor.car.getSpeed());
        send("R270");
        expect("D0145");
        // The target's R270 is answered with the distance, and the radar slider follows to -90.
        await(() -> app.control.radarSlider.getValue() == -90);
        click("SET  LOCAL CONTROL");
        assertFalse(app.floor.getRemoteControl());
        // The radar direction set remotely is kept after switching back.
        assertEquals(270, app.floor.car.getRadarDirection());
        assertNotNull(button(app.control, " RADAR PING "));
        onEdt(() -> app.control.speedSlider.setValue(3));
        // In local mode again, slider value 3 gives 0.3 m/s.
        assertEquals(0.3, app.floor.car.getSpeed());
    }
}
