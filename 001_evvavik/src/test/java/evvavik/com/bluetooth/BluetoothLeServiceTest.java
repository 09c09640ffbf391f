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

    public static class LinkService extends BluetoothLeService {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private WorkerThread moduleThread;
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;
    private final BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(
            UUID.fromString(SampleGattAttributes.EvvaVik_CHARACTERISTIC_READ),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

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
                if (msg.what == STATUS.BLE_WRITE.ordinal() && answer != null) {
                    notifyChar.setValue(answer);
                    callback.onCharacteristicChanged(gatt, notifyChar);
                }
            }
        });
    }

    @Test
    public void uartBridgeIsTheOneThatAcknowledgesTheReset() {
        assertTrue(UartCmd.CheckInterface(module(new byte[]{'!'})));
        assertArrayEquals(new byte[]{'!'}, ProductRef.bleRecData);
        assertTrue(ProductRef.getUARTData);

        // An I2C module answers the unknown command with 0xFF.
        assertFalse(UartCmd.CheckInterface(module(new byte[]{(byte) 0xFF})));
    }

    @Test
    public void readWithoutAnswerLeavesNoData() {
        ProductRef.bleRecData = new byte[]{1, 2, 3};
        assertNull(UartCmd.Read(module(null), 20));
        assertNull(ProductRef.bleRecData);
    }

    @Test
    public void firmwareRevisionReadIsNoReply() {
        ProductRef.bleCmdFinished = false;
        BluetoothGattCharacteristic revision = new BluetoothGattCharacteristic(
                UUID.fromString(SampleGattAttributes.EvvaVik_CHARACTERISTIC_FIRMWARE_REVISION_STRING),
                BluetoothGattCharacteristic.PROPERTY_READ, 0);
        revision.setValue("V2.0");
        callback.onCharacteristicRead(gatt, revision, BluetoothGatt.GATT_SUCCESS);
        assertFalse(ProductRef.bleCmdFinished);
    }
}
