/*
 * Checks the UART frame that RayCRC builds and the checksum result it reports.
 */
package evvavik.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RayCRCTest {
    /** A UART command frame: fix, length, 0, 0, data, checksum (data + checksum = 0 mod 256), CR, LF. */
    @Test
    public void uartFrameCarriesTwosComplementChecksum() {
        byte[] cmd = new RayCRC((byte) 3, new int[]{0x01, 0x02}).getCmd();
        // The length byte is 5: two data bytes, the checksum, CR and LF. 1 + 2 + 0xFD = 0x100,
        // which is 0 mod 256.
        assertArrayEquals(new byte[]{3, 5, 0, 0, 1, 2, (byte) 0xFD, 0x0D, 0x0A}, cmd);
        // 0x80 + 0x80 is 0 mod 256, so its checksum is 0 as well.
        assertEquals(0, new RayCRC((byte) 3, new byte[]{(byte) 0x80, (byte) 0x80}).getResult());
    }
}
