/*
 * Exercises BLE4UartTask.ReadDataByUart, which sends the UartReadMemCmd command through a
 * Messenger and looks in the reply buffer for an 11-byte record frame. One test runs it against a
 * BlePeer UART bridge joined through PeerLink. The other two use a Handler on a WorkerThread in
 * place of the service. That Handler writes straight into ProductRef.bleRecData and sets
 * bleCmdFinished for each command. A command whose first byte is 0x10 gets the prepared buffer,
 * and every other command gets '!'.
 */
package evvavik.com.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KpFormat_uart;
import evvavik.devices.BlePeer;
import evvavik.ou21010518.WorkerThread;

/**
 * A stored KP record read through the app's BLE service and the UART bridge (reset, command, read
 * of the bridge's buffer); the 11-byte frame must pass the sum check.
 */
@RunWith(RobolectricTestRunner.class)
public class BLE4UartTaskTest {

    /**
     * getIntArray returns a new array, so setting element 1 to 0 leaves the resource unchanged.
     * The returned bytes, or null, are what the task read.
     */
    private static byte[] readRecord(Messenger service) {
        EvvaVikActivity activity = Robolectric.buildActivity(EvvaVikActivity.class).get();
        int[] cmd = activity.getResources().getIntArray(com.evvavik.dev.R.array.UartReadMemCmd);
        cmd[1] = 0;
        return new BLE4UartTask(activity, service).ReadDataByUart(cmd, 100);
    }

    @Test
    public void storedRecordComesBackThroughTheBridge() throws Exception {
        BlePeer kp = new BlePeer(BlePeer.Kind.UART_BRIDGE, "KP-BLE");
        kp.addRecord(2026, 5, 14, 8, 30, true, 128, 82, 70);
        PeerLink link = new PeerLink(kp);
        try {
            KpFormat_uart record = new KpFormat_uart(readRecord(link.messenger), 0);
            assertTrue(record.isValided());
            assertEquals(128, record.getSystolic());
            assertEquals(82, record.getDiastolic());
            assertEquals(70, record.getPulse());
            assertTrue(record.isIPD());
        } finally {
            link.close();
        }
    }

    @Test
    public void frameFailingTheSumCheckIsNoRecord() {
        // ProductRef fields are static and PeerLink may have left isGen2BTModule true, so it is
        // set here before the task runs.
        ProductRef.isGen2BTModule = false;
        final byte[] ring = new byte[20];
        byte[] bad = BlePeer.frame(26, 5, 14, 8, 30, 128, 82, 70);
        // Raising one byte by 1 breaks the sum check. The only frame in the buffer is then
        // rejected and ReadDataByUart returns null.
        bad[8]++;
        // The frame sits at offset 3 of a 20-byte buffer; the remaining bytes are zero.
        System.arraycopy(bad, 0, ring, 3, 11);
        WorkerThread module = new WorkerThread("module");
        try {
            // A bridge that takes every command and has the bad frame in its buffer.
            assertNull(readRecord(new Messenger(new Handler(module.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    byte[] cmd = (byte[]) msg.obj;
                    ProductRef.bleRecData = cmd[0] == 0x10 ? ring : new byte[]{'!'};
                    ProductRef.bleCmdFinished = true;
                }
            })));
        } finally {
            module.quit();
        }
    }

    /** A cut-off frame (header and mark, failing the sum) before a whole frame: the whole one is read. */
    @Test
    public void wholeFrameAfterACutOffOneIsRead() {
        ProductRef.isGen2BTModule = false;
        final byte[] ring = new byte[20];
        // The first seven bytes start like a frame but fail the sum. The read must move past them
        // to the whole frame at offsets 7 to 17.
        System.arraycopy(new byte[]{45, 1, 2, 3, 4, 5, 65}, 0, ring, 0, 7);
        System.arraycopy(BlePeer.frame(26, 5, 14, 8, 30, 128, 82, 70), 0, ring, 7, 11);
        WorkerThread module = new WorkerThread("module");
        try {
            byte[] record = readRecord(new Messenger(new Handler(module.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    byte[] cmd = (byte[]) msg.obj;
                    ProductRef.bleRecData = cmd[0] == 0x10 ? ring : new byte[]{'!'};
                    ProductRef.bleCmdFinished = true;
                }
            }));
            assertNotNull(record);
            assertEquals(128, new KpFormat_uart(record, 0).getSystolic());
        } finally {
            // The worker's looper is stopped even when an assertion fails, so its thread does not
            // outlive the test.
            module.quit();
        }
    }
}
