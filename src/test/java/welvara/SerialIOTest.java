package welvara;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Serial frames with two ports open at once, each by name and baud rate. */
class SerialIOTest {
    @Test
    void eachPortSendsItsOwnBytesUnchanged() throws Exception {
        String a = TargetHarness.PORT + "a", b = TargetHarness.PORT + "b";
        BlockingQueue<String> printedA = new LinkedBlockingQueue<>(), printedB = new LinkedBlockingQueue<>();
        Process targetA = TargetHarness.startTarget(a, printedA);
        Process targetB = TargetHarness.startTarget(b, printedB);
        try {
            // Both paths go into the RXTX port list, separated by a colon, so either one can be
            // opened by name.
            System.setProperty("gnu.io.rxtx.SerialPorts", a + ":" + b);
            SerialIO first = new SerialIO(a, 9600);
            SerialIO second = new SerialIO(b, 9600);
            first.writeString("H\r");
            second.writeString("W\u00b0\r");
            assertEquals("W\u00b0", printedB.poll(5, TimeUnit.SECONDS));
            assertEquals("H", printedA.poll(5, TimeUnit.SECONDS));
        } finally {
            targetA.getOutputStream().close();
            targetB.getOutputStream().close();
        }
    }
}
