package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ConcurrentLinkedQueue;

import evvavik.DTYPE;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.devices.AudioJackDevice;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Audio jack: a headset is plugged, the service's recorder (AudioRecTaskGrad) reads the
 * thermometer's pulse-count frames, and the forehead reading goes to the measure page, the
 * database, the history and the voice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AudioJackMeasureTest {
    /** What the microphone hears next; silence once empty. */
    private final ConcurrentLinkedQueue<short[]> line = new ConcurrentLinkedQueue<>();

    @After
    public void unplug() {
        Run.stop();
        ShadowAudioRecord.clearSource();
    }

    /** The thermometer plugged in the jack, its measure page open (forehead mode). */
    private EvvaVikActivity openKiMeasurePage() throws Exception {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                SystemClock.sleep(50);
                Arrays.fill(buf, offset, offset + size, (short) 0);
                short[] s = line.poll();
                if (s != null)
                    System.arraycopy(s, 0, buf, offset, Math.min(size, s.length));
                return size;
            }
        });
        KiRef.SelectMode = KiRef.MODE.FOREHEAD.ordinal();
        KiFunc.isMeasure = false;
        // the thermometer is in the jack before the carousel rests (the idle timer hands the
        // carousel to the thermometer's page, and takes the device as KI while one is plugged)
        Context app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        EvvaVikActivity a = Run.start();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // the idle carousel gives way to the thermometer's page once the headset is in
        assertTrue(Run.until(() -> ProductRef.screen_type == SCREEN_TYPE.MAIN.ordinal()
                && ProductRef.curPID == PID.KI, 20000));
        assertTrue(ProductRef.headsetPlugged);

        a.function_0();
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.MEASURE.ordinal(), 3000));
        return a;
    }

    /** Taps the start button of the measure page. */
    private static void pressStart(EvvaVikActivity a) throws Exception {
        Rect start = Run.field(a, "stopRcct");
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, start.centerX(), start.centerY(), 0));
        assertTrue(KiFunc.isMeasure);
    }

    @Test
    public void kiForeheadReadingIsShownSavedListedAndSpoken() throws Exception {
        EvvaVikActivity a = openKiMeasurePage();
        pressStart(a);

        AudioJackDevice device = new AudioJackDevice();
        for (int i = 0; i < 3; i++)
            line.add(device.valueFrame(DTYPE.DATA_2.ordinal(), 365));
        assertTrue(Run.until(() -> ProductRef.GET_TEMPER, 10000));
        assertEquals(365, ProductRef.Systolic);
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.screen_type);
        assertEquals(Collections.singletonList(365), Run.column("ki_result_data_db_FOREHEAD0", "resultdata", "systonic"));
        assertTrue(Run.until(() -> !Run.spoken.isEmpty(), 5000));

        a.function_1();
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.HISTORY.ordinal(), 3000));
        assertEquals(1, a.getListAdapter().getCount());
        assertFalse(Run.spoken.isEmpty());
    }

    /** A new measurement needs two equal frames, even when its first frame repeats the last reading. */
    @Test
    public void kiNextMeasurementWaitsForTwoEqualFrames() throws Exception {
        EvvaVikActivity a = openKiMeasurePage();
        AudioJackDevice device = new AudioJackDevice();
        pressStart(a);
        for (int i = 0; i < 3; i++)
            line.add(device.valueFrame(DTYPE.DATA_2.ordinal(), 365));
        assertTrue(Run.until(() -> ProductRef.GET_TEMPER, 10000));
        // the shown reading ends the measurement, and start is tapped again
        assertTrue(Run.until(() -> !KiFunc.isMeasure, 5000));
        pressStart(a);
        assertFalse(ProductRef.GET_TEMPER);
        line.add(device.valueFrame(DTYPE.DATA_2.ordinal(), 365));
        line.add(device.valueFrame(DTYPE.DATA_2.ordinal(), 366));
        line.add(device.valueFrame(DTYPE.DATA_2.ordinal(), 366));
        assertTrue(Run.until(() -> ProductRef.GET_TEMPER, 10000));
        assertEquals(366, ProductRef.Systolic);
    }

    /** The history's memory read with nothing answering in the jack: the read gives up and frees its thread. */
    @Test
    public void historyMemoryReadWithNoAnswerEnds() throws Exception {
        EvvaVikActivity a = Robolectric.buildActivity(EvvaVikActivity.class).get();
        ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
        SharedPrefsUtil.DialogOpen = 1;
        SharedPrefsUtil.READDTT = 0;
        Message m = new Message();
        m.getData().putIntArray("recData", new int[10]);
        Thread worker = new Thread(() -> {
            try {
                a.dataEncoderFunction(null, m);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.setDaemon(true);
        worker.start();
        worker.join(60000);
        assertFalse(worker.isAlive());
    }
}
