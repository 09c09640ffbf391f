package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.content.Intent;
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
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.devices.BlePeer;
import evvavik.hospital.HospitalRef;
import evvavik.servers.HealthCloudServer;
import evvavik.ui.result.HospitalResult;

/**
 * The DCC request: another app starts the activity with com.evvavik.dcc.MEASURE; it opens on the
 * hospital result page in DCC measure mode, links to the bedside unit it finds over BLE, reads the
 * card holder's measurement and returns it to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class DccRequestTest {

    private static final String HOSPITAL_URL = "evvavik.hospital.url";
    private final String sharedHospital = System.getProperty(HOSPITAL_URL);
    private final HealthCloudServer hospital = new HealthCloudServer();

    @After
    public void stop() throws InterruptedException {
        // the unit's reading task ends before the next test's app starts
        ProductRef.stillReading = false;
        Run.until(() -> !ProductRef.RealtimeTaskRun, 10000);
        Run.stop();
        hospital.stop();
        if (sharedHospital == null)
            System.clearProperty(HOSPITAL_URL);
        else
            System.setProperty(HOSPITAL_URL, sharedHospital);
    }

    @Test
    public void measureRequestOpensTheHospitalPageAndLinksTheBedsideUnit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);

        // the card cloud the reading is uploaded to (this test's own; the shared servers' setting
        // comes back after it)
        hospital.start();
        System.setProperty(HOSPITAL_URL, hospital.url());
        EvvaVikActivity a = Run.start(new Intent("com.evvavik.dcc.MEASURE"));
        assertTrue(HospitalRef.isDccMeasureMode());
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.RESULT.ordinal(), 5000));
        assertEquals(PID.HOSPITAL.ordinal(), ProductRef.select_type);
        assertTrue(Run.field(a, "resultPage") instanceof HospitalResult);
        assertFalse(a.isFinishing());

        // the bedside unit keeps advertising; an idle scan finds it and the app links to it
        BlePeer unit = new BlePeer(BlePeer.Kind.I2C_MODULE, "KP-7800");
        // info block: hospital unit, record layout 2, set up (0x20), card data (0x80) with the
        // holder (0x10) and a KP part (0x08)
        unit.writeMemory(128, new byte[]{(byte) 0x92, (byte) 0xB8, 0, 0, 1, 0, 0, 0, 1});
        unit.layDccCard(48, "1234567890", "TWN00123000400567", "Ann", "Lee", 1980, 1, 2);
        unit.layDccDay(48, 2026, 12, 16);
        unit.layDccKp(48, 9, 30, false, 128, 82, 70);
        ProductRef.Systolic = 0;
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(unit.getName());
        long end = System.currentTimeMillis() + 8000;
        while (shadowOf(device).getBluetoothGatts().isEmpty() && System.currentTimeMillis() < end) {
            try {
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
                    scan.onLeScan(device, -50, new byte[0]);
            } catch (ConcurrentModificationException scanStartedOrStopped) {
            }
            Thread.sleep(10);
        }
        assertFalse(shadowOf(device).getBluetoothGatts().isEmpty());

        // the unit's services come up; the app picks its characteristics and reads it
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt link = shadowOf(gatt);
        BluetoothGattService info = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), 0);
        BluetoothGattCharacteristic revision = characteristic(info, BlePeer.FIRMWARE_REVISION);
        revision.setValue(unit.read(BlePeer.FIRMWARE_REVISION));
        BluetoothGattService bridge = new BluetoothGattService(UUID.fromString(unit.serviceUuid()), 0);
        BluetoothGattCharacteristic notify = characteristic(bridge, unit.notifyUuid());
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BlePeer.CLIENT_CHARACTERISTIC_CONFIG), 0));
        characteristic(bridge, BlePeer.BRIDGE_WRITE);
        characteristic(bridge, BlePeer.BRIDGE_WRITE_F3);
        link.addDiscoverableService(bridge);
        BluetoothGattCallback service = link.getGattCallback();
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                // device information first, as the module lists them
                List<BluetoothGattService> services = ReflectionHelpers.getField(link, "services");
                services.add(0, info);
                service.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] answer = unit.write(c.getUuid().toString(), c.getValue());
                if (answer != null) {
                    notify.setValue(answer);
                    service.onCharacteristicChanged(g, notify);
                }
            }
        });
        service.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // the activity's worker takes the services before the main thread runs the link watch
        // (background sleeps move Robolectric's clock, so the watch's 8 s may already be up)
        long taken = System.currentTimeMillis() + 10000;
        while (!ProductRef.RealtimeTaskRun && System.currentTimeMillis() < taken)
            Thread.sleep(10);
        assertTrue(Run.until(() -> ProductRef.Systolic == 128 && unit.readMemory(129, 1)[0] == (byte) 0x80, 30000));
        assertEquals(82, ProductRef.Diastolic);
        assertEquals(70, ProductRef.Pulse);

        // the card leaves the unit: the reading is saved and handed back to the caller, and the
        // activity ends once the upload is done
        unit.writeMemory(129, new byte[]{0});
        assertTrue(Run.until(a::isFinishing, 30000));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(2, result.getIntExtra("CARD_TYPE", 0));
        assertEquals("Ann", result.getStringExtra("FIRST_NAME"));
        assertEquals(128, result.getIntExtra("SYSTOLIC", 0));
        assertEquals(70, result.getIntExtra("PULSE", 0));
        assertTrue(Run.until(() -> !ProductRef.RealtimeTaskRun, 10000));
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(c);
        return c;
    }
}
