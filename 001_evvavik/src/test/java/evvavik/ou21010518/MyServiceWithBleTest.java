package evvavik.ou21010518;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

import evvavik.STATUS;
import evvavik.com.bluetooth.SampleGattAttributes;
import evvavik.com.mainpage.ProductRef;

/**
 * BLE_SET_RW_CHAR picks the
 * module's characteristics: a gen2 firmware revision selects the F3 write characteristic, and
 * BLE_WRITE then goes to it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyServiceWithBleTest {

    private static BluetoothGattCharacteristic characteristic(String uuid, int properties) {
        return new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end)
            Thread.sleep(10);
    }

    @Test
    public void gen2ModuleGetsTheF3WriteCharacteristic() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ServiceController<MyServiceWithBle> controller = Robolectric.buildService(MyServiceWithBle.class).create();
        Messenger service = new Messenger(controller.get().onBind(new Intent()));
        try {
            service.send(Message.obtain(null, STATUS.BLE_CONNECT.ordinal(), adapter.getRemoteDevice("00:11:22:33:44:55")));
            waitFor(() -> !shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55")).getBluetoothGatts().isEmpty());
            BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55")).getBluetoothGatts().get(0);
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);

            BluetoothGattService info = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic revision = characteristic(SampleGattAttributes.EvvaVik_CHARACTERISTIC_FIRMWARE_REVISION_STRING, BluetoothGattCharacteristic.PROPERTY_READ);
            revision.setValue("V2.0");
            info.addCharacteristic(revision);
            BluetoothGattService bridge = new BluetoothGattService(UUID.fromString(SampleGattAttributes.EvvaVik_CHARACTERISTIC_CONFIG), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic read = characteristic(SampleGattAttributes.EvvaVik_CHARACTERISTIC_READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            read.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE));
            BluetoothGattCharacteristic write = characteristic(SampleGattAttributes.EvvaVik_CHARACTERISTIC_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
            BluetoothGattCharacteristic writeF3 = characteristic(SampleGattAttributes.EvvaVik_CHARACTERISTIC_WRITE_F3, BluetoothGattCharacteristic.PROPERTY_WRITE);
            bridge.addCharacteristic(read);
            bridge.addCharacteristic(write);
            bridge.addCharacteristic(writeF3);
            shadowGatt.addDiscoverableService(info);
            shadowGatt.addDiscoverableService(bridge);
            shadowGatt.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

            ProductRef.BLEDeviceInit = false;
            service.send(Message.obtain(null, STATUS.BLE_SET_RW_CHAR.ordinal(), SampleGattAttributes.EvvaVik_CHARACTERISTIC_CONFIG));
            waitFor(() -> ProductRef.isGen2BTModule);
            assertTrue(ProductRef.isGen2BTModule);

            service.send(Message.obtain(null, STATUS.BLE_WRITE.ordinal(), new byte[]{0x09, 0, 0, 0}));
            waitFor(() -> writeF3.getValue() != null);
            assertArrayEquals(new byte[]{0x09, 0, 0, 0}, writeF3.getValue());
        } finally {
            ProductRef.isGen2BTModule = false;
            controller.destroy();
        }
    }
}
