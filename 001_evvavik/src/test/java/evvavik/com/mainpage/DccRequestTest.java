package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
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

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.devices.BlePeer;
import evvavik.hospital.HospitalRef;
import evvavik.ui.result.HospitalResult;

/**
 * The DCC request: another app starts the activity with com.evvavik.dcc.MEASURE; it opens on the
 * hospital result page in DCC measure mode and links to the bedside unit it finds over BLE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class DccRequestTest {

    @After
    public void stop() {
        Run.stop();
    }

    @Test
    public void measureRequestOpensTheHospitalPageAndLinksTheBedsideUnit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);

        EvvaVikActivity a = Run.start(new Intent("com.evvavik.dcc.MEASURE"));
        assertTrue(HospitalRef.isDccMeasureMode());
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.RESULT.ordinal(), 5000));
        assertEquals(PID.HOSPITAL.ordinal(), ProductRef.select_type);
        assertTrue(Run.field(a, "resultPage") instanceof HospitalResult);
        assertFalse(a.isFinishing());

        // the bedside unit keeps advertising; an idle scan finds it and the app links to it
        // (nothing in the program then picks the unit's characteristics or starts its reading
        // task, so the link watch drops the link again 8 s later)
        BlePeer unit = new BlePeer(BlePeer.Kind.I2C_MODULE, "KP-7800");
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
    }
}
