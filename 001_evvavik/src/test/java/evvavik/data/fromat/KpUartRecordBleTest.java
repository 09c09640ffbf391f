/*
 * Drives a simulated BLE peer acting as a UART bridge with the app's own command frames, then
 * decodes the answers with KpUartInfoFormat and KpFormat_uart. The peer gets memory settings and
 * one stored record first. Each exchange writes a command frame, which the bridge acknowledges
 * with '!', then a short read request whose reply is cut to 11 bytes and parsed.
 */
package evvavik.data.fromat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import com.evvavik.dev.R;

import evvavik.devices.BlePeer;
import evvavik.misc.RayCRC;

/** KP memory over the BLE UART bridge: the app's command frames in, its record formats out. */
@RunWith(RobolectricTestRunner.class)
public class KpUartRecordBleTest {

    @Test
    public void countsAndRecordComeBackThroughTheBridge() {
        BlePeer kp = new BlePeer(BlePeer.Kind.UART_BRIDGE, "KP-BLE");
        kp.setMemory(2, 300);
        kp.addRecord(2024, 5, 17, 8, 42, true, 128, 84, 66);
        String write = BlePeer.BRIDGE_WRITE;

        assertArrayEquals(new byte[]{'!'}, kp.write(write, new byte[]{0x09, 0, 0, 0}));
        int[] counts = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.UartUserNumberCmd);
        assertArrayEquals(new byte[]{'!'}, kp.write(write, new RayCRC((byte) 0x03, counts).getCmd()));
        // Arrays.copyOf pads with zeros or trims, so the format class always receives exactly 11
        // bytes.
        KpUartInfoFormat info = new KpUartInfoFormat(Arrays.copyOf(kp.write(write, new byte[]{0x02, 20, 0, 0}), 11));
        assertTrue(info.isVailed());
        assertEquals(300, info.getMax());
        // One record was added, so the memory pointer reads 1 and the maximum reads the 300 set
        // above.
        assertEquals(1, info.getPoint());

        int[] read = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.UartReadMemCmd);
        // Slot 1 of the read-memory template is set to 0 before RayCRC frames it.
        read[1] = 0;
        kp.write(write, new RayCRC((byte) 0x03, read).getCmd());
        KpFormat_uart record = new KpFormat_uart(Arrays.copyOf(kp.write(write, new byte[]{0x02, 20, 0, 0}), 11), 0);
        assertTrue(record.isValided());
        assertEquals(128, record.getSystolic());
        assertEquals(84, record.getDiastolic());
        assertEquals(66, record.getPulse());
        assertTrue(record.isIPD());
        // Minute 42 is the one given to addRecord, so the date survives the round trip.
        assertEquals(42, record.getDate().getMinutes());
    }
}
