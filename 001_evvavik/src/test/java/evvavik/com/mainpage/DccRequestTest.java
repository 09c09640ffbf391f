package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.cloud.DDCToCloudTask;
import evvavik.com.frame.MyDialog;
import evvavik.devices.BlePeer;
import evvavik.hospital.HospitalRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.servers.HealthCloudServer;
import evvavik.start.Nav;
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
        Nav.stop();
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
        // holder (0x10) and a KP part (0x08); the record's KD part follows its KP part
        unit.writeMemory(128, new byte[]{(byte) 0x92, (byte) 0xB8, 0, 0, 1, 0, 0, 0, 1});
        unit.layDccCard(48, "1234567890", "TWN00123000400567", "Mei", "Chen", 1980, 1, 2);
        unit.layDccDay(48, 2026, 12, 16);
        unit.layDccKp(48, 9, 30, false, 128, 82, 70);
        unit.layDccKd(48, 9, 31, true, 365);
        ProductRef.Systolic = 0;
        // the app picks the unit's characteristics and reads it
        Run.link(unit);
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
        assertEquals("Mei", result.getStringExtra("FIRST_NAME"));
        // the name's last, partial block is read too
        assertEquals("Chen", result.getStringExtra("LAST_NAME"));
        assertEquals(128, result.getIntExtra("SYSTOLIC", 0));
        assertEquals(70, result.getIntExtra("PULSE", 0));
        assertTrue(Run.until(() -> !ProductRef.RealtimeTaskRun, 10000));
    }

    /** The cloud upload of the KP results: a user with no readings, after one with a reading, uploads none. */
    @Test
    public void uploadForUserWithoutReadingsAfterOneWithReadings() throws Exception {
        hospital.start();                                   // here the health cloud
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), SharedPrefsUtil.URL, hospital.url());
        EvvaVikActivity a = Nav.start(PID.KP);
        SharedPrefsUtil.CARDID = "A123456789";
        SharedPrefsUtil.BIRTHDAY = "1980-01-02";
        ContentValues cv = new ContentValues();             // user 0's reading, as SaveResult stores it
        cv.put("mydatetime", "2024-05-01 08:30:00");
        cv.put("systonic", 121);
        cv.put("diastonic", 79);
        cv.put("heartrate", 66);
        cv.put("ipd", 0);
        DBConnection.saveDb(a, cv, "result_data_db_");
        // each upload runs in place, so its end is known
        new DDCToCloudTask(a, new ArrayList<>()).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.n_records_uploaded_success, 1), MyDialog.msgTxt.getText().toString());

        SharedPrefsUtil.putValue(a, "userid", 1);           // user 1 has no readings
        new DDCToCloudTask(a, new ArrayList<>()).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.n_records_uploaded_success, 0), MyDialog.msgTxt.getText().toString());
    }
}
