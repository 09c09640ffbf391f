package evvavik.com.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import evvavik.NFCV;
import evvavik.PID;
import evvavik.com.frame.MyDialog;
import evvavik.com.sqlite.DdcRecord;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.devices.BlePeer;
import evvavik.ou21010518.WorkerThread;
import evvavik.pub.NFC_Interface;

/**
 * The realtime KP measurement over the UART bridge: the task starts the KP's realtime mode, live
 * pressure comes as 0xFE frames, the result as an 11-byte frame taken only when its bytes sum to 0
 * mod 256.
 */
@RunWith(RobolectricTestRunner.class)
public class BLE4STRealtimeTask1Test {

    @Before
    public void setUp() {
        ProductRef.curPID = PID.NULL;
        ProductRef.Systolic = 0;
        ProductRef.value_pressure = 0;
    }

    /** What the task's loop threw, if anything. */
    private static volatile Throwable failure;

    /**
     * Runs the task's loop on its own thread until stop() holds (at most 20 s), then ends the
     * session; gives the loop's thread, ended unless it outlived the session by 10 s.
     */
    private static Thread run(Messenger service, BluetoothDevice device, int status, java.util.concurrent.Callable<Boolean> stop) throws Exception {
        EvvaVikActivity activity = Robolectric.buildActivity(EvvaVikActivity.class).get();
        final BLE4STRealtimeTask1 task = new BLE4STRealtimeTask1(activity, service, device, 1);
        ProductRef.nfcCmdStatus = status;
        failure = null;
        Thread loop = new Thread(() -> {
            try {
                task.doInBackground();
            } catch (RuntimeException e) {
                failure = e;
            }
        });
        loop.start();
        PeerLink.waitFor(stop, 20000);
        ProductRef.stillReading = false;
        loop.join(10000);
        return loop;
    }

    @Test
    public void realtimeReadingFromTheKp() throws Exception {
        final BlePeer kp = new BlePeer(BlePeer.Kind.UART_BRIDGE, "KP-BLE");
        PeerLink link = new PeerLink(kp);
        try {
            run(link.messenger, link.device, NFC_Interface.NFC_STATUS.START_MEASRUE.ordinal(), () -> {
                if (kp.isRealtime() && ProductRef.value_pressure == 0)
                    kp.pushPressure(120);
                if (ProductRef.value_pressure == 120 && ProductRef.Systolic == 0)
                    kp.pushResult(128, 82, 70, false, 0);
                return ProductRef.Systolic != 0;
            });
        } finally {
            link.close();
        }
        assertEquals(120, ProductRef.value_pressure);
        assertEquals(128, ProductRef.Systolic);
        assertEquals(82, ProductRef.Diastolic);
        assertEquals(70, ProductRef.Pulse);
    }

    @Test
    public void setTimeSendsTheYearSince1999() throws Exception {
        final BlePeer kp = new BlePeer(BlePeer.Kind.UART_BRIDGE, "KP-BLE");
        PeerLink link = new PeerLink(kp);
        try {
            run(link.messenger, link.device, NFC_Interface.NFC_STATUS.IDEL.ordinal(), () -> kp.getClock() != null);
        } finally {
            link.close();
        }
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1999, kp.getClock()[0]);
    }

    @Test
    public void hospitalUnitNeverSetUpEndsWithTheSession() throws Exception {
        final BlePeer unit = new BlePeer(BlePeer.Kind.I2C_MODULE, "KP-7800");
        // info block: hospital unit whose set-up bit (0x20 of the second byte) stays clear
        unit.writeMemory(128, new byte[]{(byte) 0x91, 0, 0, 0, 1, 0, 0, 0, 1});
        PeerLink link = new PeerLink(unit);
        shadowOf(link.device).setName(unit.getName());
        ProductRef.deviceName = unit.getName();
        Thread loop;
        try {
            // the session ends once the app has sent the unit its init block
            loop = run(link.messenger, link.device, NFC_Interface.NFC_STATUS.IDEL.ordinal(), () -> unit.readMemory(84, 1)[0] != 0);
        } finally {
            link.close();
        }
        assertFalse(loop.isAlive());
        assertNull(failure);
    }

    @Test
    public void hospitalReadingOfACardWithoutANameIsNotSaved() throws Exception {
        final BlePeer unit = new BlePeer(BlePeer.Kind.I2C_MODULE, "KP-7800");
        // info block: hospital unit, record layout 1, set up (0x20), card data (0x80) with the
        // holder (0x10) and a KP part (0x08); the holder's card id is digits, the name is empty
        unit.writeMemory(128, new byte[]{(byte) 0x91, (byte) 0xB8, 0, 0, 1, 0, 0, 0, 1});
        unit.writeMemory(200, "000000000123".getBytes());
        unit.writeMemory(232, new byte[]{9, 30, (byte) 128, 82, 70});
        PeerLink link = new PeerLink(unit);
        shadowOf(link.device).setName(unit.getName());
        ProductRef.deviceName = unit.getName();
        final long[] removed = {0};
        try {
            run(link.messenger, link.device, NFC_Interface.NFC_STATUS.IDEL.ordinal(), () -> {
                if (removed[0] == 0 && ProductRef.Systolic == 128 && unit.readMemory(129, 1)[0] == (byte) 0x80) {
                    unit.writeMemory(129, new byte[]{0}); // the card leaves the unit
                    removed[0] = System.currentTimeMillis();
                }
                return removed[0] != 0 && (ProductRef.Systolic == 0 || System.currentTimeMillis() > removed[0] + 5000);
            });
        } finally {
            link.close();
        }
        assertTrue(removed[0] != 0);
        assertTrue(DdcRecord.findAll(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void resultFrameFailingTheSumCheckIsDropped() throws Exception {
        // Pressure 120 (FE 78 00), then a result 128/82 pulse 70 whose checksum is one off.
        final byte[] data = new byte[20];
        data[0] = (byte) 0xFE;
        data[1] = 120;
        byte[] result = BlePeer.frame(128, 82, 0, 70, 0, 0, 'L', 0);
        result[10]++;
        System.arraycopy(result, 0, data, 4, 11);
        WorkerThread module = new WorkerThread("module");
        // A bridge that acknowledges commands with '!' and answers every UART read with data.
        Messenger bridge = new Messenger(new Handler(module.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                byte[] cmd = (byte[]) msg.obj;
                ProductRef.bleRecData = cmd[0] == 0x02 ? data : new byte[]{'!'};
                ProductRef.getUARTData = cmd[0] == 0x02;
                ProductRef.bleCmdFinished = true;
            }
        });
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        try {
            long end = System.currentTimeMillis() + 2000;
            run(bridge, device, NFC_Interface.NFC_STATUS.READ_P_BUFFER.ordinal(),
                    () -> ProductRef.Systolic != 0 || System.currentTimeMillis() > end);
        } finally {
            module.quit();
        }
        assertEquals(120, ProductRef.value_pressure);
        assertEquals(0, ProductRef.Systolic);
    }

    /** After a write, "Successfully!!" stays up for 3 s while the UI thread goes on, then closes. */
    @Test
    public void successMessageLeavesTheUiThreadFree() {
        BLE4STRealtimeTask1 task = new BLE4STRealtimeTask1(Robolectric.buildActivity(EvvaVikActivity.class).get(), null, null, 1);
        ProductRef.stillReading = false;
        task.onProgressUpdate((byte) NFCV.BLE_SCAN1.ordinal());
        task.onProgressUpdate((byte) NFCV.BLE_SUCCESS.ordinal());
        assertTrue(MyDialog.dialog != null && MyDialog.dialog.isShowing());
        assertEquals("Successfully!!\n", MyDialog.percentText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(MyDialog.dialog);
    }
}
