package evvavik.com.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvavik.PID;
import evvavik.STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.WorkerThread;
import evvavik.pub.NFC_Interface;

/**
 * The UART realtime loop: live pressure comes as 0xFE frames, the result as an 11-byte frame
 * taken only when its bytes sum to 0 mod 256.
 */
@RunWith(RobolectricTestRunner.class)
public class BLE4STRealtimeTask1Test {
    private WorkerThread moduleThread;

    @Before
    public void setUp() {
        moduleThread = new WorkerThread("module");
        ProductRef.curPID = PID.NULL;
        ProductRef.Systolic = 0;
        ProductRef.value_pressure = 0;
    }

    @After
    public void tearDown() {
        ProductRef.stillReading = false;
        moduleThread.quit();
    }

    /** 20 bytes: pressure 120 (FE 78 00), then a result 128/82 pulse 70 with IPD ('L'). */
    private static byte[] stream(boolean goodSum) {
        byte[] s = new byte[20];
        s[0] = (byte) 0xFE;
        s[1] = 120;
        s[2] = 0;
        byte[] r = {45, (byte) 128, 82, 0, 70, 0, 65, 0, 'L', 0, 0};
        int sum = 0;
        for (byte b : r)
            sum += b & 0xff;
        r[10] = (byte) (256 - (sum & 0xff) + (goodSum ? 0 : 1));
        System.arraycopy(r, 0, s, 4, 11);
        return s;
    }

    /** The bridge acknowledges commands with '!' and answers UART reads (0x02) with data. */
    private Messenger bridge(final byte[] data) {
        return new Messenger(new Handler(moduleThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != STATUS.BLE_WRITE.ordinal())
                    return;
                byte[] cmd = (byte[]) msg.obj;
                ProductRef.bleRecData = cmd[0] == 0x02 ? data : new byte[]{'!'};
                ProductRef.getUARTData = cmd[0] == 0x02;
                ProductRef.bleCmdFinished = true;
            }
        });
    }

    private void runUntilResultOrTimeout(byte[] data) throws InterruptedException {
        EvvaVikActivity activity = Robolectric.buildActivity(EvvaVikActivity.class).get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        final BLE4STRealtimeTask1 task = new BLE4STRealtimeTask1(activity, bridge(data), device, 1);
        ProductRef.nfc_cmd_status = NFC_Interface.NFC_STATUS.READ_P_BUFFER.ordinal();
        Thread loop = new Thread(new Runnable() {
            @Override
            public void run() {
                task.doInBackground();
            }
        });
        loop.start();
        long end = System.currentTimeMillis() + 3000;
        while (ProductRef.Systolic == 0 && System.currentTimeMillis() < end)
            Thread.sleep(10);
        ProductRef.stillReading = false;
        loop.join(10000);
    }

    @Test
    public void resultFramePassingTheSumCheckBecomesTheReading() throws InterruptedException {
        runUntilResultOrTimeout(stream(true));
        assertEquals(120, ProductRef.value_pressure);
        assertEquals(128, ProductRef.Systolic);
        assertEquals(82, ProductRef.Diastolic);
        assertEquals(70, ProductRef.Pulse);
        assertTrue(ProductRef.IPD);
    }

    @Test
    public void resultFrameFailingTheSumCheckIsDropped() throws InterruptedException {
        runUntilResultOrTimeout(stream(false));
        assertEquals(120, ProductRef.value_pressure);
        assertEquals(0, ProductRef.Systolic);
    }
}
