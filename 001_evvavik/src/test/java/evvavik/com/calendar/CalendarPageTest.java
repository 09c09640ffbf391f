/*
 * Drives the app through the Nav helper to check the calendar page for two product IDs. Each pass
 * of the loop starts the activity for one PID, presses history and then day view, and finds the
 * calendar widget by walking the view tree. It then checks that the previous and next buttons move
 * the calendar's month by one.
 */
package evvavik.com.calendar;

import static org.junit.Assert.assertEquals;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.start.Nav;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class CalendarPageTest {

    /**
     * Runs after every test, so the app that Nav.start opened does not carry over into the next
     * test.
     */
    @After
    public void closeApp() {
        Nav.stop();
    }

    /**
     * KD's and KI's history -> day view opens this month's calendar; the previous button turns it
     * back a month, the next one forward again.
     */
    @Test
    public void calendarOpensAndTurnsBack() throws Exception {
        // Both PIDs go through the same steps in one test; the PID prefix on the failure message
        // tells which one broke.
        for (PID pid : new PID[]{PID.KD, PID.KI}) {
            EvvaVikActivity activity = Nav.start(pid);
            Nav.press(activity, R.drawable.view_history);
            Nav.press(activity, R.drawable.view_day);
            assertEquals(SCREEN_TYPE.CALENDAR_PAGE, Nav.screen());
            CalendarView calendar = find(activity.getWindow().getDecorView());
            Calendar today = Calendar.getInstance();
            assertEquals(today.get(Calendar.MONTH), calendar.getMonth());
            Nav.press(activity, R.drawable.prev);
            // Calendar.add rolls the year as well, so in January the expected month is December of
            // the year before, which the year check covers.
            today.add(Calendar.MONTH, -1);
            assertEquals(pid + " month", today.get(Calendar.MONTH), calendar.getMonth());
            assertEquals(today.get(Calendar.YEAR), calendar.getYear());
            Nav.press(activity, R.drawable.next);
            // A fresh instance is used here because today was moved back a month above.
            assertEquals(pid + " month", Calendar.getInstance().get(Calendar.MONTH), calendar.getMonth());
        }
    }

    /**
     * Depth-first search from the given view that returns the first CalendarView found, or null if
     * the tree holds none; a null result makes the caller's getMonth throw NullPointerException.
     */
    private static CalendarView find(android.view.View view) {
        if (view instanceof CalendarView) return (CalendarView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                CalendarView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
