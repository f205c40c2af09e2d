package welvara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Dialog;

import org.junit.jupiter.api.Test;

/** The connection's error path: a target that never answers the status request. */
class NoAckTest extends TargetHarness {
    @Test
    void withoutAckTheDialogOffersLocalControl() throws Exception {
        start("115200", "--silent");
        // The "?" status request is still sent before the dialog appears.
        expect("?");
        Dialog error = await(() -> dialog("     Serial IO error"));
        assertNotNull(button(error, "EXIT"));
        onEdt(() -> button(error, "LOCAL CONTROL").doClick());
        await(() -> !app.floor.getRemoteControl());
        assertEquals("  Tank Simulator  LOCAL CONTROL", app.getTitle());
        assertNotNull(button(app.control, " RADAR PING "));
        assertFalse(app.getConnected());
    }
}
