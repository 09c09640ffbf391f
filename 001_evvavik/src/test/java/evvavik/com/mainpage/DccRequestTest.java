package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.hospital.HospitalRef;
import evvavik.ui.result.HospitalResult;

/**
 * The DCC request: another app starts the activity with com.evvavik.dcc.MEASURE; it opens on the
 * hospital result page in DCC measure mode, waiting for the bedside unit over BLE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class DccRequestTest {

    @Test
    public void measureRequestOpensTheHospitalResultPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);

        EvvaVikActivity a = Run.start(new Intent("com.evvavik.dcc.MEASURE"));
        assertTrue(HospitalRef.isDccMeasureMode());
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.RESULT.ordinal(), 5000));
        assertEquals(PID.HOSPITAL.ordinal(), ProductRef.select_type);
        assertTrue(Run.field(a, "resultPage") instanceof HospitalResult);
        assertFalse(a.isFinishing());
    }
}
