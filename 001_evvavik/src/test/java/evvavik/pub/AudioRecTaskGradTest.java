package evvavik.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import evvavik.DTYPE;
import evvavik.MSG;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.devices.AudioJackDevice;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Synthesised microphone samples through the recorder's two decoders: half-bit coding (GradDemo,
 * every product but KI) and pulse-count coding (readAudioData, KI).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecTaskGradTest {
    private final List<Message> frames = new ArrayList<>();
    private final AudioJackDevice device = new AudioJackDevice();
    private AudioRecTaskGrad task;

    @Before
    public void setUp() {
        task = new AudioRecTaskGrad(RuntimeEnvironment.getApplication(), new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                frames.add(Message.obtain(m));
            }
        }));
        ProductRef.isActRunning = true;
        ProductRef.m_keep_running = true;
        ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
    }

    private void decode(String decoder, short[] samples) throws Exception {
        if (decoder.equals("GradDemo")) {
            Method m = AudioRecTaskGrad.class.getDeclaredMethod(decoder, short[].class, int.class);
            m.setAccessible(true);
            m.invoke(task, samples, SharedPrefsUtil.Threshold);
        } else {
            Method m = AudioRecTaskGrad.class.getDeclaredMethod(decoder, short[].class);
            m.setAccessible(true);
            m.invoke(task, (Object) samples);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A temple-thermometer result frame (0x52, three bytes follow) comes through after an unknown byte. */
    @Test
    public void halfBitResultFrame() throws Exception {
        ProductRef.select_type = PID.KD.ordinal();
        decode("GradDemo", device.gradBytes(0x12, 0x52, 0x01, 0x74, 0x0E));
        // one post per byte of the frame, none for the unknown 0x12
        assertEquals(4, frames.size());
        assertEquals(MSG.ECODER.ordinal(), frames.get(3).what);
        assertArrayEquals(new int[]{0x52, 0x01, 0x74, 0x0E, 0, 0, 0, 0, 0},
                frames.get(3).getData().getIntArray(AudioRecTaskGrad.ARG_REC_DATA));
    }

    /** KI frame: type digit and value reach the activity; a digit over 9 drops its frame. */
    @Test
    public void pulseCountFrameAndBadDigit() throws Exception {
        ProductRef.select_type = PID.KI.ordinal();
        // symbols: start 5, type + 6, digits + 6 (10 in the first frame), end 6
        decode("readAudioData", device.pulseSymbols(
                5, DTYPE.DATA_2.ordinal() + 6, 9, 16, 11, 6,
                5, DTYPE.DATA_2.ordinal() + 6, 9, 12, 11, 6));
        assertEquals(1, frames.size());
        assertEquals(MSG.ECODER.ordinal(), frames.get(0).what);
        assertEquals(DTYPE.DATA_2.ordinal(), frames.get(0).arg1);
        assertEquals(365, frames.get(0).arg2);
    }
}
