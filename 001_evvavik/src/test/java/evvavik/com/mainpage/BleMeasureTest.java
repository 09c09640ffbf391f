package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.devices.BlePeer;

/**
 * The VScale over BLE: on KB's main page the idle scan finds the scale and links it, and the
 * reading task polls it; the live weight goes to the measure page, the final reading to the
 * result page, the database and the voice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BleMeasureTest {

    @After
    public void stop() throws InterruptedException {
        // the device's reading task ends before the next test's app starts
        ProductRef.stillReading = false;
        Run.until(() -> !ProductRef.RealtimeTaskRun, 10000);
        Run.stop();
    }

    @Test
    public void kbWeightFromTheVscaleIsShownSavedAndSpoken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Run.start();
        // KB's main page, so the idle scan looks for the scales
        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.MAIN.ordinal(), 20000));
        ProductRef.select_type = PID.KB.ordinal();
        ProductRef.refashScreen = true;
        assertTrue(Run.until(() -> !ProductRef.refashScreen, 20000));

        BlePeer scale = new BlePeer(BlePeer.Kind.VSCALE, "VScale");
        scale.setVscaleReading(BlePeer.VSCALE_LIVE, 700, -1, -1, -1, -1, -1, -1, -1);
        link(scale);
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.MEASURE.ordinal(), 30000));
        assertEquals(PID.KB, ProductRef.curPID);
        assertEquals(700, ProductRef.value_pressure);
        assertTrue(Run.spoken.isEmpty());

        // the weight settles: weight 72.5 kg, fat 21.3 %, water 55.0 %, bone 3.1 kg, muscle
        // 52.4 kg, visceral fat 8, BMR 160, BMI 23.4
        scale.setVscaleReading(BlePeer.VSCALE_FINAL, 725, 213, 550, 31, 524, 8, 160, 234);
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.RESULT.ordinal(), 30000));
        assertEquals(725, ProductRef.SayWeight);
        assertEquals(234, ProductRef.Bmi);
        assertEquals(Collections.singletonList(725), Run.column("kb_result_data_db_0", "resultdata", "year"));
        assertEquals(Collections.singletonList(234), Run.column("kb_result_data_db_0", "resultdata", "month"));
        // the weight is spoken once it is final
        assertTrue(Run.until(() -> !Run.spoken.isEmpty(), 20000));
    }

    /**
     * The peer advertises until the idle scan links to it; its services come up (device
     * information first, as the modules list them), reads are answered from the peer and writes
     * as notifications. Waits until the activity's worker has started the device's task.
     */
    private static void link(BlePeer peer) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(peer.getName());
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(device).getBluetoothGatts().isEmpty() && System.currentTimeMillis() < end) {
            try {
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
                    scan.onLeScan(device, -50, new byte[0]);
            } catch (ConcurrentModificationException scanStartedOrStopped) {
            }
            Thread.sleep(10);
        }
        assertFalse(shadowOf(device).getBluetoothGatts().isEmpty());

        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt link = shadowOf(gatt);
        BluetoothGattService info = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), 0);
        characteristic(info, BlePeer.FIRMWARE_REVISION).setValue(peer.read(BlePeer.FIRMWARE_REVISION));
        BluetoothGattService main = new BluetoothGattService(UUID.fromString(peer.serviceUuid()), 0);
        BluetoothGattCharacteristic notify = characteristic(main, peer.notifyUuid());
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BlePeer.CLIENT_CHARACTERISTIC_CONFIG), 0));
        notify.setValue(new byte[0]);
        characteristic(main, peer.writeUuid());
        link.addDiscoverableService(main);
        BluetoothGattCallback service = link.getGattCallback();
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                List<BluetoothGattService> services = ReflectionHelpers.getField(link, "services");
                services.add(0, info);
                service.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = peer.read(c.getUuid().toString());
                if (value != null)
                    c.setValue(value);
                service.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] answer = peer.write(c.getUuid().toString(), c.getValue());
                if (answer != null) {
                    notify.setValue(answer);
                    service.onCharacteristicChanged(g, notify);
                }
            }
        });
        service.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // the activity's worker takes the services before the main thread runs the link watch
        // (background sleeps move Robolectric's clock, so the watch's 8 s may already be up)
        long taken = System.currentTimeMillis() + 20000;
        while (!ProductRef.RealtimeTaskRun && System.currentTimeMillis() < taken)
            Thread.sleep(10);
        assertTrue(ProductRef.RealtimeTaskRun);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(c);
        return c;
    }
}
