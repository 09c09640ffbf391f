package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.devices.BlePeer;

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
        assertEquals(PID.KP, ProductRef.curPID);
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
}
