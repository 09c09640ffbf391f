package evvavik.pub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import evvavik.DTYPE;
import evvavik.MSG;
import evvavik.com.mainpage.ProductRef;
import evvavik.devices.AudioJackDevice;

/** KP cuff pressure in pulse-count frames through the recorder's decoder. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecTaskTest {

    /** Pressure frames (type 0) pass on; one more than 35 below the peak also reports a heartbeat. */
    @Test
    public void pressureFramesAndHeartbeat() throws Exception {
        final List<int[]> got = new ArrayList<>();
        AudioRecTask task = new AudioRecTask(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                got.add(new int[]{m.what, m.arg1, m.arg2});
            }
        }), (AudioManager) null, null, null);
        ProductRef.isActRunning = true;
        ProductRef.m_keep_running = true;

        Method decode = AudioRecTask.class.getDeclaredMethod("readAudioData_new", short[].class);
        decode.setAccessible(true);
        // symbols: start 5, type + 6, digits + 6, end 6: 180, 1(10)0, 140
        decode.invoke(task, (Object) new AudioJackDevice().pulseSymbols(
                5, 6, 7, 14, 6, 6,
                5, 6, 7, 16, 6, 6,
                5, 6, 7, 10, 6, 6));
        shadowOf(Looper.getMainLooper()).idle();

        // the frame with a tens digit of 10 is dropped
        assertEquals(3, got.size());
        assertEquals(MSG.ECODER.ordinal(), got.get(0)[0]);
        assertEquals(DTYPE.DATA_0.ordinal(), got.get(0)[1]);
        assertEquals(180, got.get(0)[2]);
        assertEquals(DTYPE.HEARTBEAT.ordinal(), got.get(1)[1]);
        assertEquals(140, got.get(2)[2]);
    }
}
