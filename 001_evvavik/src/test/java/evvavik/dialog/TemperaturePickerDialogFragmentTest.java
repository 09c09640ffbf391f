/*
 * Opens TemperaturePickerDialogFragment in a bare Activity with a listener that stores the last
 * pick, turns its wheels, and presses the confirm button to check that the value is clamped into
 * the given range. The open helper shows the dialog, runs pending fragment transactions and idles
 * the main looper, so the dialog's views exist before the test touches mWholeWheel and
 * mTenthWheel.
 */
package evvavik.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TemperaturePickerDialogFragmentTest {

	/**
	 * Written by the listener during performClick and read right after it.
	 */
	private float picked;
	private boolean pickedCelsius;

	/**
	 * Depth-first search of the view tree for the first Button whose text is exactly "<". It
	 * returns null if none is found, so clicking its result would throw.
	 */
	private static Button okButton(View v) {
		if (v instanceof Button && "<".contentEquals(((Button) v).getText()))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = okButton(((ViewGroup) v).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}

	private TemperaturePickerDialogFragment open(float value, float min, float max) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TemperaturePickerDialogFragment f = TemperaturePickerDialogFragment.newInstance(true, value, min, max,
				new TemperaturePickerDialogFragment.OnPickTemperatureListener() {
					@Override
					public void onPickTemperature(boolean isCelsius, float temperature) {
						pickedCelsius = isCelsius;
						picked = temperature;
					}
				});
		f.show(activity.getFragmentManager(), "dialog");
		// Without this the show transaction stays pending and getDialog would have nothing to
		// return yet.
		activity.getFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
		return f;
	}

	/** The auto-off picker opens at 30.0 ℃ between 10.0 and 35.0; a pick past the top gives 35.0. */
	@Test
	public void pickAboveTheMaximumGivesTheMaximum() {
		TemperaturePickerDialogFragment f = open(30.0f, 10.0f, 35.0f);
		// With a minimum of 10.0, item 20 is the whole part 30, so the whole wheel counts up from
		// the minimum.
		assertEquals(20, f.mWholeWheel.getCurrentItem());
		f.mTenthWheel.setCurrentItem(7);
		// Item 25 is 35, and tenth 7 makes 35.7, above the 35.0 maximum, so the listener gets
		// 35.0.
		f.mWholeWheel.setCurrentItem(25);            // 35.7
		okButton(f.getDialog().getWindow().getDecorView()).performClick();
		assertTrue(pickedCelsius);
		assertEquals(35.0f, picked, 0.0001f);
	}

	/** A start value below the range opens at the minimum (low alarm 36-38 ℃ from 35.2). */
	@Test
	public void startBelowTheMinimumOpensAtTheMinimum() {
		// 35.2 is below the 36.0 minimum; confirming without turning a wheel shows the opening
		// value was 36.0.
		TemperaturePickerDialogFragment f = open(35.2f, 36.0f, 38.0f);
		okButton(f.getDialog().getWindow().getDecorView()).performClick();
		assertEquals(36.0f, picked, 0.0001f);
	}
}
