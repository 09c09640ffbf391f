package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.devices.BlePeer;
import evvavik.kw.KwRef;
import evvavik.ui.result.KpResult;
import evvavik.ui.transfer.AllTransfer;

/**
 * Measuring over BLE: on the product's main page the idle scan finds the device and links it, and
 * the reading task serves it. The KP behind the UART bridge streams the cuff pressure to the
 * measure page and its result to the result page and the voice; the VScale's live weight goes to
 * the measure page, the final reading to the result page, the database and the voice.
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

    /** The app started with BLE on, on the product's main page, so the idle scan looks for its devices. */
    private static EvvaVikActivity startOnMainPage(PID product) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        EvvaVikActivity a = Run.start();
        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.MAIN.ordinal(), 20000));
        ProductRef.select_type = product.ordinal();
        ProductRef.refashScreen = true;
        assertTrue(Run.until(() -> !ProductRef.refashScreen, 20000));
        return a;
    }

    /**
     * The KP started on its own key streams its cuff pressure (the task's UART reset may drop what
     * came before it) until the app's measure page opens.
     */
    private static BlePeer measuringKp() throws Exception {
        BlePeer kp = new BlePeer(BlePeer.Kind.UART_BRIDGE, "KP-BLE");
        Run.link(kp);
        kp.pressStart();
        assertTrue(Run.until(() -> {
            kp.pushPressure(120);
            return ProductRef.pre_screen_type == SCREEN_TYPE.MEASURE.ordinal();
        }, 30000));
        // no check of curPID here: the KP main page's idle tick, when it ran as the page changed,
        // forgets the device (no headset is plugged), so it may already be NULL
        return kp;
    }

    @Test
    public void kpReadingOverTheUartBridgeIsShownAndSpoken() throws Exception {
        startOnMainPage(PID.KP);
        BlePeer kp = measuringKp();
        kp.pushResult(128, 82, 70, false, 0);
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.RESULT.ordinal(), 30000));
        assertEquals(128, ProductRef.Systolic);
        assertEquals(82, ProductRef.Diastolic);
        assertEquals(70, ProductRef.Pulse);
        assertTrue(Run.until(() -> !Run.spoken.isEmpty(), 20000));
    }

    @Test
    public void stopOnTheMeasurePageStopsTheKp() throws Exception {
        EvvaVikActivity a = startOnMainPage(PID.KP);
        BlePeer kp = measuringKp();
        Rect stop = Run.field(a, "stopRcct");
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, stop.centerX(), stop.centerY(), 0));
        // the reading task sends the KP its stop command
        assertTrue(Run.until(() -> !kp.isRealtime(), 10000));
    }

    @Test
    public void kbWeightFromTheVscaleIsShownSavedAndSpoken() throws Exception {
        startOnMainPage(PID.KB);

        BlePeer scale = new BlePeer(BlePeer.Kind.VSCALE, "VScale");
        scale.setVscaleReading(BlePeer.VSCALE_LIVE, 700, -1, -1, -1, -1, -1, -1, -1);
        Run.link(scale);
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
     * The OUWATCH standing for the KP (the product selector's choice): on its device settings page
     * READ DATA reads the KP records of the watch linked over BLE (not records of the OUWATCH
     * itself), stores them, shows the last on the KP result page and speaks it.
     */
    @Test
    public void ouwatchReadDataStoresTheWatchsKpRecordsAndShowsTheLast() throws Exception {
        EvvaVikActivity a = startOnMainPage(PID.OUWATCH);
        KwRef.setSelectedProduct("KP,");
        BlePeer watch = new BlePeer(BlePeer.Kind.I2C_MODULE, "OU-WATCH");
        // info block: OUWATCH, 100 records, one user, little-endian, records from byte 400, user 1
        watch.writeMemory(128, new byte[]{(byte) 0x80, 0, 100, 0, 1, 0, (byte) 0x90, 0x01, 1});
        // index: two KP records, each year - 2000, month, day, hour, minute, sys, dia, pulse
        watch.writeMemory(108, new byte[]{2, 0});
        watch.writeMemory(400, new byte[]{26, 3, 1, 8, 15, (byte) 131, 84, 72});
        watch.writeMemory(408, new byte[]{26, 3, 2, 20, 40, (byte) 142, 91, 77});
        Run.link(watch);
        // the task has read the watch's index and waits for the page's commands
        assertTrue(Run.until(() -> ProductRef.curPID == PID.OUWATCH, 30000));

        assertTrue(a.findViewById(R.drawable.view_data_set).performClick());
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.INIT_SETTING.ordinal(), 10000));
        Run.spoken.clear();
        a.getListView().performItemClick(null, AllTransfer.INIT_ITEM.READ_DATA.ordinal(), 0);
        // the last record is spoken once it is the result
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.RESULT.ordinal()
                && !Run.spoken.isEmpty(), 30000));
        assertEquals(Arrays.asList(131, 142), Run.column("result_data_db_0", "resultdata", "systonic"));
        assertEquals(Arrays.asList(72, 77), Run.column("result_data_db_0", "resultdata", "heartrate"));
        assertSame(KpResult.class, Run.field(a, "resultPage").getClass());
        assertEquals(142, ProductRef.Systolic);
        assertEquals(91, ProductRef.Diastolic);
        assertEquals(77, ProductRef.Pulse);
    }
}
