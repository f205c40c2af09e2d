package welvara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Remote control: the target drives the robot through the stand-in. */
class RemoteControlTest extends TargetHarness {
    @BeforeAll
    static void connect() throws Exception {
        start("19200");
        await(() -> app.getTitle().equals("  Robot Simulator  REMOTE CONTROL"));
    }

    @BeforeEach
    void backToStart() throws Exception {
        // The reset is done by the target's "r" frame; the RESET button in this mode only sends
        // "?".
        send("r");
        await(TargetHarness::atStart);
        clearFrames();
    }

    @Test
    void opensTheChosenPortAtTheChosenBaudAndConnects() throws Exception {
        // stty reads the baud rate set on the pseudo-terminal to confirm the dialog's choice.
        Process stty = new ProcessBuilder("stty", "-F", PORT, "speed").start();
        assertEquals("19200", new String(stty.getInputStream().readAllBytes()).trim());
        assertTrue(app.getConnected());
        assertNotNull(button(app.control, " DISABLED "));
    }

    /**
     * Speed and swing frames use tenths: S005 gives 0.5 m/s and moves the slider to 5. S020 and
     * W-20 clamp to 1.0 and -1.0.
     */
    @Test
    void speedAndSwingFramesDriveTheRobotClampedAndTheSlidersFollow() throws Exception {
        send("S005");
        await(() -> app.floor.car.getPos().Y() > 0.7);
        assertEquals(0.5, app.floor.car.getSpeed());
        assertTrue(app.getTime() > 0);
        await(() -> app.control.speedSlider.getValue() == 5);
        send("W-05");
        // A negative swing turns counter-clockwise, so the compass heading wraps past 360 to above
        // 180.
        await(() -> app.floor.car.getCompassHeading() > 180);
        await(() -> app.control.swingSlider.getValue() == -5);
        send("S020");
        await(() -> app.floor.car.getSpeed() == 1.0);
        send("S000");
        send("W-20");
        await(() -> app.floor.car.getSwing() == -1.0);
    }

    @Test
    void answersHeadingPositionAndRadarButNotABadChecksum() throws Exception {
        send("H");
        expect("H000");
        send("P");
        // The position is sent in hundredths of a metre: (9.50, 0.50) becomes P950050.
        expect("P950050");
        send("R270");
        expect("D0145");
        // Neither of these frames gets a reply or changes the heading, which the following H still
        // reports as 000.
        send("HX");
        expectNothing();
        send("S 05");
        send("H");
        expect("H000");
    }

    @Test
    void aWallHitStopsTheRobotAndIsSentOnce() throws Exception {
        // The robot is placed 0.6 m below the north wall, facing north.
        place(9.5, 9.4, Math.PI / 2);
        send("S005");
        expect("O1");
        await(() -> app.floor.car.getSpeed() == 0);
        // The hit is reported once, not on every tick.
        expectNothing();
        shows("Time: ");
        send("S-05");
        // Backing away clears it, and the program sends O0.
        expect("O0");
    }

    /**
     * Driving north from (1.0, 8.5) reaches home. O1 is sent, and the clock then stays fixed
     * across 200 ms.
     */
    @Test
    void reachingHomeStopsTheClock() throws Exception {
        place(1.0, 8.5, Math.PI / 2);
        send("S005");
        expect("O1");
        shows("Time home : ");
        long stopped = app.getTime();
        assertTrue(stopped > 0);
        Thread.sleep(200);
        assertEquals(stopped, app.getTime());
    }

    @Test
    void resetFramePutsTheRobotAtTheStartAndTheClockAtZero() throws Exception {
        send("S005");
        await(() -> app.floor.car.getPos().Y() > 0.7 && app.getTime() > 0);
        send("r");
        await(TargetHarness::atStart);
        assertEquals(0, app.getTime());
        assertEquals(0.0, app.floor.car.getSpeed());
    }

    /**
     * The cases bound the hit distance: ahead it lies between 0.25 and 0.32, and sideways between
     * 0.18 and 0.25.
     */
    @Test
    void aHitComesCloserSidewaysThanAhead() throws Exception {
        place(9.5, 9.65, Math.PI / 2); // north wall 0.25 ahead
        assertTrue(app.floor.car.hitObstacle());
        place(9.5, 9.58, Math.PI / 2); // 0.32 ahead
        assertFalse(app.floor.car.hitObstacle());
        place(9.65, 5, Math.PI / 2); // east wall 0.25 to the right
        assertFalse(app.floor.car.hitObstacle());
        place(9.72, 5, Math.PI / 2); // 0.18 to the right
        assertTrue(app.floor.car.hitObstacle());
    }

    @Test
    void inRemoteModeRadarDoesNothingWhileResetAndLayoutsAskForStatus() throws Exception {
        // In remote mode the radar button is labelled DISABLED and sends nothing. Reset and each
        // layout change send a "?" status request instead.
        click(" DISABLED ");
        expectNothing();
        click("RESET");
        expect("?");
        chooseLayout(1);
        expect("?");
        chooseLayout(0);
        expect("?");
    }
}
