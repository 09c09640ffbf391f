/*
 * Checks KdFunc's tenths-of-a-degree conversions and how DCodeFunc handles DTT frames. Each frame
 * is a Message whose Bundle holds an int array under "recData". A frame that starts with 0x53
 * leaves the screen as it was. One that starts with 0x52 carries a temperature, which DCodeFunc
 * stores in ProductRef before switching the screen to RESULT.
 */
package evvavik.kd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvavik.DTYPE;
import evvavik.MSG;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;

@RunWith(RobolectricTestRunner.class)
public class KdFuncTest {

    /** Tenths of a degree. */
    @Test
    public void convertsTenths() {
        // 36.5 C x 9/5 + 32 = 97.7 F, both in tenths, and the reverse maps back exactly.
        assertEquals(977, KdFunc.TempC2F(365));
        assertEquals(365, KdFunc.TempF2C(977));
    }

    /**
     * Wraps the given bytes as an ECODER message with DATA_0 in arg1, the shape DCodeFunc reads.
     */
    private static Message dttFrame(int... bytes) {
        Message msg = Message.obtain(null, MSG.ECODER.ordinal(), DTYPE.DATA_0.ordinal(), 0);
        Bundle b = new Bundle();
        b.putIntArray("recData", bytes);
        msg.setData(b);
        return msg;
    }

    /** A DTT result (hundredths of a degree C, high byte 3) off the measure page is kept and shown. */
    @Test
    public void resultFrameIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Messages sent here reach a plain Handler that ignores them.
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()));
        ProductRef.select_type = PID.KD.ordinal();
        ProductRef.screen_type = SCREEN_TYPE.HISTORY_TO_RESULT.ordinal();

        KdFunc.DCodeFunc(activity, service, dttFrame(0x53, 0, 0, 0, 0, 0, 0, 0, 0));
        assertEquals(SCREEN_TYPE.HISTORY_TO_RESULT.ordinal(), ProductRef.screen_type);

        // 0x0E74 = 3700: 37.0 C, 98.6 F
        KdFunc.DCodeFunc(activity, service, dttFrame(0x52, 0x01, 0x74, 0x0E, 0, 0, 0, 0, 0));
        // Posted main-looper work runs before the shared fields are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Systolic holds Celsius and Diastolic holds Fahrenheit, both in tenths: 3700 hundredths
        // becomes 370, and 98.6 F becomes 986.
        assertEquals(370, ProductRef.Systolic);
        assertEquals(986, ProductRef.Diastolic);
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.screen_type);
    }
}
