/*
 * Checks the frame checksum: add appends one char computed from the first n chars plus a carriage
 * return, and ok verifies a frame against it.
 */
package welvara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChecksumTest {
    @Test
    void addAppendsTheSumOfTheFirstCharsModulo90Plus32AndACarriageReturn() {
        // The expected values trace as: '?' is 63, and 63 + 32 gives '_'. "D0145" sums to 270, 270
        // mod 90 is 0, and 0 + 32 gives a space. 'S' alone is 83, and 83 + 32 gives 's'.
        assertEquals("?_\r", Checksum.add("?", 1));
        assertEquals("D0145 \r", Checksum.add("D0145", 5));
        assertEquals("Ss\r", Checksum.add("S005", 1));
    }

    @Test
    void okAcceptsWhatAddBuiltAndRefusesAnAlteredChar() {
        char[] frame = Checksum.add("S-05", 4).toCharArray();
        assertTrue(Checksum.ok(frame, 4));
        frame[2] = '1';
        assertFalse(Checksum.ok(frame, 4));
    }
}
