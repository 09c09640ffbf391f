/*
 * Lays out the password view off screen and drags one of its number wheels with hand-built touch
 * events. It checks that the wheel settles two items on and that another wheel stays at 0.
 */
package evvavik.pub;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evvavik.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvavik.com.wheel.WheelView;

@RunWith(RobolectricTestRunner.class)
public class PASSWORDTest {

	/** Dragging a password wheel up by two items picks the number two further on, and the
	 *  adapters rebuilt on every change keep that pick. */
	@Test
	public void draggingAWheelPicksTheNextNumbers() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View view = PASSWORD.setView(activity, 600, 400, new int[]{0, 0}, Typeface.DEFAULT);
		// The view is never attached to a window, so it is measured and laid out by hand. Without
		// this the wheel's height is 0, and so is the drag distance.
		view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		WheelView wheel = (WheelView) view.findViewById(R.id.date3);
		// For example, a 250-pixel wheel gives 50 pixels per item, so the drag below moves up 100
		// pixels.
		int item = wheel.getHeight() / 5;            // five items show
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves, 50 ms apart, each add a twentieth of the two-item distance, so the drag is
		// gradual rather than a jump.
		for (int i = 1; i <= 20; i++)
			wheel.onTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - item * 2 * i / 20f, 0));
		// The release lands at the full two-item offset, timed later than the last move.
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y - item * 2, 0));

		assertEquals(2, wheel.getCurrentItem());
		// date1 is another wheel of the same view and must keep item 0.
		assertEquals(0, ((WheelView) view.findViewById(R.id.date1)).getCurrentItem());
	}
}
