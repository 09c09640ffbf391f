/*
 * Checks that SpeakVoice.sendWithDDC sends a VOICE_RESULT message for a KD reading while
 * Fahrenheit is chosen. The message's int array must start with 0, and ProductRef.Scale must be
 * left unchanged afterwards. The handler keeps only the int arrays of VOICE_RESULT messages, and
 * the looper is idled before they are read.
 */
package evvavik.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import evvavik.PID;
import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;

@RunWith(RobolectricTestRunner.class)
public class SpeakVoiceTest {

    @After
    public void restoreUnit() {
        // Scale is shared static state set to false by the test, so it is put back to true after
        // every test.
        ProductRef.Scale = true;
    }

    /** A bedside unit's temperature (tenths of a degree Celsius) with Fahrenheit chosen. */
    @Test
    public void ddcTemperatureIsVoicedInCelsiusAndLeavesTheUnitAsChosen() throws Exception {
        final List<int[]> voiced = new ArrayList<>();
        Messenger voice = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == STATUS.VOICE_RESULT.ordinal())
                    voiced.add((int[]) msg.obj);
            }
        });
        ProductRef.Scale = false;
        ProductRef.voiceStatus = true;
        // 365 tenths is 36.5 C, the stored Celsius value that gets voiced.
        ProductRef.Temperature = 365;

        new SpeakVoice(RuntimeEnvironment.getApplication()).sendWithDDC(voice, STATUS.VOICE_RESULT, PID.KD.ordinal());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ProductRef.Scale);
        // The first value is 0, which here marks a reading voiced in Celsius.
        assertEquals(0, voiced.get(0)[0]);
    }
}
