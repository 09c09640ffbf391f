/*
 * Checks that MatMeasure's colour tick leaves nothing queued once ProductRef.screen_type stops
 * being the measure screen. The private TempColor handler and color runnable are read by
 * reflection. Time is then advanced on the paused main looper in two steps, one before and one
 * after the screen type changes.
 */
package evvavik.ui.measure;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;

@RunWith(RobolectricTestRunner.class)
public class MatMeasureTest {

    /** The gauge's colour tick, posted by doDraw, ends once the measure screen is left. */
    @Test
    public void colourTickEndsWhenTheMeasureScreenIsLeft() {
        // The screen type is set before construction, so the page and the first run of the tick
        // both see the measure screen.
        ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
        MatMeasure page = new MatMeasure(Robolectric.buildActivity(EvvaVikActivity.class).get(), "KS-4310");
        Handler tick = ReflectionHelpers.getField(page, "TempColor");
        Runnable color = ReflectionHelpers.getField(page, "color");
        tick.postDelayed(color, 100);
        // 250 ms is past the 100 ms delay, so the runnable runs at least once while the screen is
        // still MEASURE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
        // A second 250 ms lets any run queued during the first step fire and see the HISTORY
        // screen, after which none may remain queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(tick.hasCallbacks(color));
    }
}
