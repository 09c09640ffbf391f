/*
 * Puts a single minutes wheel on the shared wheel-picker frame and hands the chosen minutes to the
 * listener when OK is pressed.
 */
package evvavik.dialog;

import android.content.Context;
import android.widget.LinearLayout;

import com.evvavik.dev.R;

import evvavik.com.wheel.NumericWheelAdapter;
import evvavik.com.wheel.WheelView;

/**
 * Picks a disinfection time of 1 to 60 minutes on one wheel, starting from the given minutes.
 */
public class DisinfectionTimePickerDialogFragment extends WheelPickerDialogFragment {

	public interface OnPickDisinfectionTimeListener {
		void onPickDisinfectionTime(int time);
	}

	static final int MIN_MINUTES = 1;
	static final int MAX_MINUTES = 60;

	private int mMinutes;
	private OnPickDisinfectionTimeListener mListener;
	WheelView mWheel;

	public static DisinfectionTimePickerDialogFragment newInstance(int minutes,
			OnPickDisinfectionTimeListener listener) {
		DisinfectionTimePickerDialogFragment frag = new DisinfectionTimePickerDialogFragment();
		// Clamps the start value so the wheel index stays in range: 0 or -5 opens at 1, and 90
		// opens at 60.
		frag.mMinutes = Math.max(MIN_MINUTES, Math.min(MAX_MINUTES, minutes));
		frag.mListener = listener;
		return frag;
	}

	public DisinfectionTimePickerDialogFragment() {
	}

	@Override
	String getTitle(Context context) {
		return context.getString(R.string.dlg_disinfection_time);
	}

	@Override
	void addWheels(Context context, LinearLayout row) {
		mWheel = addWheel(context, row, new NumericWheelAdapter(context, MIN_MINUTES, MAX_MINUTES));
		// Wheel items are offset by MIN_MINUTES, so 1 minute is item 0 and 30 minutes is item 29.
		mWheel.setCurrentItem(mMinutes - MIN_MINUTES);
		mWheel.setLabel("min");
	}

	@Override
	void onPick() {
		// Adds MIN_MINUTES back to turn the item index into minutes, so item 29 gives 30.
		if (mListener != null)
			mListener.onPickDisinfectionTime(mWheel.getCurrentItem() + MIN_MINUTES);
	}
}
