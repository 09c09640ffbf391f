/*
 * Tests BluetoothLeService's reply path under Robolectric. A subclass is connected to a shadow
 * adapter, and notifications are fed straight into the GATT callback the service registered. Each
 * fake module is a Handler on a WorkerThread that sets the notify characteristic's value and calls
 * onCharacteristicChanged. The reply therefore reaches the service the way a real notification
 * would. UartCmd and I2CCmd send through these Messengers, and the tests check what the service
 * leaves in ProductRef's bleRecData, getUARTData and bleCmdFinished.
 */
package evvavik.com.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.UUID;

import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.WorkerThread;

/**
 * The BLE reply path the UART tasks rest on: a command goes out as BLE_WRITE, the module's
 * notification arrives through the GATT callback and becomes the command's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    /**
     * onBind returns null because the tests reach the service through its GATT callback, not
     * through a binder.
     */
    public static class LinkService extends BluetoothLeService {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private WorkerThread moduleThread;
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;
    /**
     * The notify characteristic carries the READ characteristic's UUID, which is the one the
     * service takes notifications from as replies.
     */
    private final BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(
            UUID.fromString(SampleGattAttributes.EvvaVik_CHARACTERISTIC_READ),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

    /**
     * A new service is created and connected before each test. get(0) relies on connect having
     * opened a GATT on the shadow device, whose callback the tests then drive directly.
     */
    @Before
    public void connect() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        LinkService service = Robolectric.buildService(LinkService.class).create().get();
        assertTrue(service.initialize());
        assertTrue(service.connect("00:11:22:33:44:55"));
        gatt = shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55")).getBluetoothGatts().get(0);
        callback = shadowOf(gatt).getGattCallback();
        // Each test gets its own module thread, and stop() quits it afterwards.
        moduleThread = new WorkerThread("module");
    }

    @After
    public void stop() {
        moduleThread.quit();
    }

    /** Plays the service's BLE_WRITE and the module: each write is answered by a notification. */
    private Messenger module(final byte[] answer) {
        return new Messenger(new Handler(moduleThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only BLE_WRITE messages are answered, and a null answer means silence, so a
                // caller can be left waiting for a reply that never comes.
                if (msg.what == STATUS.BLE_WRITE.ordinal() && answer != null) {
                    notifyChar.setValue(answer);
                    callback.onCharacteristicChanged(gatt, notifyChar);
                }
            }
        });
    }

    @Test
    public void uartBridgeIsTheOneThatAcknowledgesTheReset() {
        // A '!' reply marks a UART bridge. The service also stores the reply and sets getUARTData.
        assertTrue(UartCmd.CheckInterface(module(new byte[]{'!'})));
        assertArrayEquals(new byte[]{'!'}, ProductRef.bleRecData);
        assertTrue(ProductRef.getUARTData);

        // An I2C module answers the unknown command with 0xFF.
        assertFalse(UartCmd.CheckInterface(module(new byte[]{(byte) 0xFF})));
    }

    /** An I2C module over 256 bytes of memory: 2 reads (answer 2 then the bytes), 3 writes (answer 3). */
    private Messenger i2cModule(final byte[] mem) {
        return new Messenger(new Handler(moduleThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                byte[] cmd = (byte[]) msg.obj;
                int length = cmd[1] & 0xff;
                // The length is byte 1, and the address is big-endian from bytes 2 and 3, so a
                // read of {2, 8, 0, 10} returns mem[10..17]. Code 2 replies with the code followed
                // by the bytes. Any other code copies cmd[4..] into mem and replies with the code
                // alone.
                int address = ((cmd[2] & 0xff) << 8) | (cmd[3] & 0xff);
                byte[] answer = new byte[cmd[0] == 2 ? length + 1 : 1];
                answer[0] = cmd[0];
                if (cmd[0] == 2) {
                    System.arraycopy(mem, address, answer, 1, length);
                } else {
                    System.arraycopy(cmd, 4, mem, address, length);
                }
                notifyChar.setValue(answer);
                callback.onCharacteristicChanged(gatt, notifyChar);
            }
        });
    }

    @Test
    public void i2cWritesWholeWordsAndReadsInChunks() {
        // stillReading is static and other tests leave it false, so it is set explicitly here.
        ProductRef.stillReading = true;
        byte[] mem = new byte[256];
        // Each byte equals its address, so unchanged bytes are easy to check: mem[4] is still 4
        // and mem[8] still 8. The write therefore covered addresses 4 to 7.
        for (int i = 0; i < mem.length; i++) {
            mem[i] = (byte) i;
        }
        Messenger module = i2cModule(mem);
        // An odd start is widened to the word before it, keeping that byte.
        assertTrue(I2CCmd.writeRetry(module, 5, new byte[]{(byte) 0xA5, (byte) 0xA6, (byte) 0xA7}));
        assertArrayEquals(new byte[]{4, (byte) 0xA5, (byte) 0xA6, (byte) 0xA7, 8}, Arrays.copyOfRange(mem, 4, 9));
        // Twenty bytes come back from three requests of at most eight.
        assertArrayEquals(Arrays.copyOfRange(mem, 10, 30), I2CCmd.readLong(module, 10, 20));
    }

    @Test
    public void readWithoutAnswerLeavesNoData() {
        ProductRef.bleRecData = new byte[]{1, 2, 3};
        // With no reply, Read returns null and also clears the stale data set just before.
        assertNull(UartCmd.Read(module(null), 20));
        assertNull(ProductRef.bleRecData);
    }

    @Test
    public void firmwareRevisionReadIsNoReply() {
        // bleCmdFinished is cleared first, so the assertion shows the revision read did not mark a
        // command as answered.
        ProductRef.bleCmdFinished = false;
        BluetoothGattCharacteristic revision = new BluetoothGattCharacteristic(
                UUID.fromString(SampleGattAttributes.EvvaVik_CHARACTERISTIC_FIRMWARE_REVISION_STRING),
                BluetoothGattCharacteristic.PROPERTY_READ, 0);
        revision.setValue("V2.0");
        callback.onCharacteristicRead(gatt, revision, BluetoothGatt.GATT_SUCCESS);
        assertFalse(ProductRef.bleCmdFinished);
    }
}
