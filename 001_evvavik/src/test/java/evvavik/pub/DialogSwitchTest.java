/*
 * Opens the dentist-timer dialog in a started app, confirms a wheel pick, and checks which saved
 * preference changes and which one stays put.
 */
package evvavik.pub;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import evvavik.PID;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.start.Nav;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class DialogSwitchTest {

    @After
    public void closeApp() {
        Nav.stop();
    }

    /** OK on the dentist timer (item 3: 10 min) leaves reminder 1's saved minute as it was. */
    @Test
    public void dentistTimeKeepsReminderOneMinute() throws Exception {
        EvvaVikActivity activity = Nav.start(PID.KP);
        // Reminder 1's minute is seeded with 30, so any stray write to it would show up.
        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.ALARM1_MIN, 30);
        DialogSwitch.info(activity, POP.DENTIST_TIME.ordinal());
        MyDialog.wheel2.setCurrentItem(3);
        MyDialog.btnOK.performClick();
        // OK stores the pick under ALARM6_MIN in the "data" preferences file, which is read here
        // directly rather than through SharedPrefsUtil.
        assertEquals(10, activity.getSharedPreferences("data", 0).getInt("ALARM6_MIN", 0));
        assertEquals(30, SharedPrefsUtil.getValue(activity, SharedPrefsUtil.ALARM1_MIN, 0));
    }
}
