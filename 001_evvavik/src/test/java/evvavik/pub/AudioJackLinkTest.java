/*
 * Encodes the LINK command for the KP product and checks its decoded pulse form. It then feeds a
 * simulated device answer into the recorder task and checks the one decoded message. The command
 * step and the recording step share static ProductRef and KpRef settings. The fake audio source
 * ends the recording loop by clearing ProductRef.m_keep_running.
 */
package evvavik.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evvavik.COMMAND;
import evvavik.DTYPE;
import evvavik.MSG;
import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.devices.AudioJackDevice;
import evvavik.kp.KpRef;
import evvavik.ou21010518.Command;

/** The app's LINK waveform read by the audio-jack device, whose answer comes back through the recorder. */
@RunWith(RobolectricTestRunner.class)
public class AudioJackLinkTest {

    @After
    public void tearDown() {
        // The audio source provider is static, so it is cleared after each test to stop it feeding
        // later recordings.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void linkIsAnsweredWithPressureZero() {
        Context context = RuntimeEnvironment.getApplication();
        ProductRef.select_type = PID.KP.ordinal();
        KpRef.switchType = 3;
        // The output buffer is prepared before decode fills Command.m_out_bytes, which is read
        // back just below.
        Command.setOutBuf(0);
        Command.decode(context.getResources(), COMMAND.LINK, 0);
        // template LinkCmd: code 5, switch type at [3] and [7]
        assertArrayEquals(new int[]{5, 0, 0, 3, 0, 0, 0, 3}, AudioJackDevice.decodePulseCommand(Command.m_out_bytes));

        final short[] answer = new AudioJackDevice().kpLinkAnswer();
        // A one-element array lets the anonymous source advance its read position, because inner
        // classes capture only effectively final locals.
        final int[] read = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                // the answer, then silence; the read after the answer ends the recording loop
                if (read[0] == answer.length)
                    ProductRef.m_keep_running = false;
                // Every read returns the full requested size: the remaining answer samples are
                // copied into a zero-filled buffer. For example, a 1000-sample answer read in
                // 640-sample chunks gives 640 samples, then 360 samples plus 280 zeros, and the
                // third read stops the loop.
                int n = Math.min(size, answer.length - read[0]);
                Arrays.fill(buf, offset, offset + size, (short) 0);
                System.arraycopy(answer, read[0], buf, offset, n);
                read[0] += n;
                return size;
            }
        });
        final List<int[]> got = new ArrayList<>();
        AudioRecTask task = new AudioRecTask(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                if (m.what == MSG.ECODER.ordinal())
                    got.add(new int[]{m.arg1, m.arg2});
            }
        }), (AudioManager) context.getSystemService(Context.AUDIO_SERVICE), null, null);
        // The activity-running flag is set and onPreExecute is called by hand, because
        // doInBackground runs directly on the test thread rather than through an executor.
        ProductRef.isActRunning = true;
        task.onPreExecute();
        task.doInBackground();
        // The task posts its messages to the main looper, so the looper is idled before the
        // collected list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one ECODER message comes through, with arg1 DATA_0 and arg2 0.
        assertEquals(1, got.size());
        assertArrayEquals(new int[]{DTYPE.DATA_0.ordinal(), 0}, got.get(0));
    }
}
