package evvavik.com.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvavik.STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KpFormat_uart;
import evvavik.ou21010518.WorkerThread;

/**
 * A stored KP record comes back from the UART bridge as an 11-byte frame that must pass the sum
 * check; the notification path itself is covered by BluetoothLeServiceTest.
 */
@RunWith(RobolectricTestRunner.class)
public class BLE4UartTaskTest {
    private WorkerThread moduleThread;

    @Before
    public void setUp() {
        moduleThread = new WorkerThread("module");
        ProductRef.isGen2BTModule = false;
    }

    @After
    public void tearDown() {
        moduleThread.quit();
    }

    /** 2026-05-14 08:30, IPD, 128/82, pulse 70, with its checksum. */
    private static byte[] record() {
        byte[] f = {45, 26, 5, 14, 8, (byte) (0x80 | 30), 65, (byte) 128, 82, 70, 0};
        int sum = 0;
        for (byte b : f)
            sum += b & 0xff;
        f[10] = (byte) (256 - (sum & 0xff));
        return f;
    }

    /** The bridge: acknowledges every command with '!' and answers a buffer read (0x10) with ring. */
    private Messenger bridge(final byte[] ring) {
        return new Messenger(new Handler(moduleThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != STATUS.BLE_WRITE.ordinal())
                    return;
                byte[] cmd = (byte[]) msg.obj;
                ProductRef.bleRecData = cmd[0] == 0x10 ? ring : new byte[]{'!'};
                ProductRef.bleCmdFinished = true;
            }
        });
    }

    private byte[] readRecord(byte[] ring) {
        EvvaVikActivity activity = Robolectric.buildActivity(EvvaVikActivity.class).get();
        int[] cmd = activity.getResources().getIntArray(com.evvavik.dev.R.array.UartReadMemCmd);
        return new BLE4UartTask(activity, bridge(ring)).ReadDataByUart(cmd, 100);
    }

    @Test
    public void recordFramePassingTheSumCheckIsDecoded() {
        byte[] ring = new byte[20];
        System.arraycopy(record(), 0, ring, 3, 11);
        KpFormat_uart kp = new KpFormat_uart(readRecord(ring), 0);
        assertTrue(kp.isValided());
        assertEquals(128, kp.getSystolic());
        assertEquals(82, kp.getDiastolic());
        assertEquals(70, kp.getPulse());
        assertTrue(kp.isIPD());
    }

    @Test
    public void frameFailingTheSumCheckIsNoRecord() {
        byte[] ring = new byte[20];
        byte[] bad = record();
        bad[8]++;
        System.arraycopy(bad, 0, ring, 3, 11);
        assertNull(readRecord(ring));
    }
}
