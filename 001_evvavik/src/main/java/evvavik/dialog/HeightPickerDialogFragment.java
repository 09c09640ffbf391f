/*
 * Builds two wheels on the shared wheel-picker frame, chosen by mImperial: feet and inches, or
 * whole cm and tenths. The start height in mHeight is always in cm, even in imperial mode, where
 * newInstance converts with FeetInch.getCm and addWheels converts back. onPick writes the picked
 * height in cm to the static sHeight before calling the listener, so getHeight sees it in either
 * mode.
 */
package evvavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.evvavik.dev.R;

import evvavik.com.wheel.NumericWheelAdapter;
import evvavik.com.wheel.WheelView;
import evvavik.misc.FeetInch;

/**
 * Picks a body height, in cm to a tenth (50.0-250.9) or in feet (1-8) and inches (0-11) when
 * opened with a FeetInch. The last picked height, in cm, is kept for the next opening
 * (getHeight); the parent dialog is shown again when the picker closes.
 */
public class HeightPickerDialogFragment extends WheelPickerDialogFragment {

	public interface OnPickHeightListener {
		void onPickHeight(float height);

		void onPickHeight(FeetInch feetInch);
	}

	private static final int MIN_CM = 50;
	private static final int MAX_CM = 250;
	private static final int MIN_FEET = 1;
	private static final int MAX_FEET = 8;

	/**
	 * Static, so it is shared by every instance rather than kept per dialog.
	 */
	private static float sHeight = 170.0f;

	private boolean mImperial;
	private float mHeight;
	private OnPickHeightListener mListener;
	WheelView mWheel1;
	WheelView mWheel2;

	/** The last picked height in cm (170 before any pick). */
	public static float getHeight() {
		return sHeight;
	}

	public static HeightPickerDialogFragment newInstance(Dialog parentDialog, float height,
			OnPickHeightListener listener) {
		HeightPickerDialogFragment frag = new HeightPickerDialogFragment();
		// The base class's onDismiss shows this parent dialog again.
		frag.mParentDialog = parentDialog;
		frag.mHeight = height;
		frag.mListener = listener;
		return frag;
	}

	public static HeightPickerDialogFragment newInstance(Dialog parentDialog, FeetInch feetInch,
			OnPickHeightListener listener) {
		// Reuses the cm overload for the fields, then switches the wheels to feet and inches.
		HeightPickerDialogFragment frag = newInstance(parentDialog, feetInch.getCm(), listener);
		frag.mImperial = true;
		return frag;
	}

	public HeightPickerDialogFragment() {
	}

	@Override
	String getTitle(Context context) {
		return context.getString(R.string.please_enter_your_height);
	}

	@Override
	void addWheels(Context context, LinearLayout row) {
		if (mImperial) {
			FeetInch fi = new FeetInch(mHeight);
			mWheel1 = addWheel(context, row, new NumericWheelAdapter(context, MIN_FEET, MAX_FEET, "%d'"));
			mWheel1.setCurrentItem(fi.getFeet() - MIN_FEET);
			mWheel2 = addWheel(context, row, new NumericWheelAdapter(context, 0, 11, "%d\""));
			mWheel2.setCurrentItem(fi.getInch());
		} else {
			// Splits the cm value into a whole part and a tenth: 172.46 gives item 122 on the cm
			// wheel and round(4.6) = 5 on the tenth wheel. The min(9) keeps 172.96, whose tenth
			// rounds to 10, on the last item.
			int whole = (int) Math.floor(mHeight);
			mWheel1 = addWheel(context, row, new NumericWheelAdapter(context, MIN_CM, MAX_CM));
			mWheel1.setCurrentItem(whole - MIN_CM);
			mWheel2 = addWheel(context, row, new NumericWheelAdapter(context, 0, 9, ".%d"));
			mWheel2.setCurrentItem(Math.min(9, Math.round((mHeight - whole) * 10)));
			mWheel2.setLabel("cm");
		}
	}

	@Override
	void onPick() {
		if (mImperial) {
			FeetInch fi = new FeetInch(mWheel1.getCurrentItem() + MIN_FEET, mWheel2.getCurrentItem());
			// sHeight holds cm in both modes, so the next opening can start from it.
			sHeight = fi.getCm();
			if (mListener != null)
				mListener.onPickHeight(fi);
		} else {
			// Builds the value in tenths before dividing, so items 122 and 5 give (172*10+5)/10 =
			// 172.5.
			float height = ((mWheel1.getCurrentItem() + MIN_CM) * 10 + mWheel2.getCurrentItem()) / 10f;
			sHeight = height;
			if (mListener != null)
				mListener.onPickHeight(height);
		}
	}
}
