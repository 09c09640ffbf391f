package evvavik.dialog;

import android.content.Context;
import android.widget.LinearLayout;

import com.evvavik.dev.R;

import evvavik.com.wheel.NumericWheelAdapter;
import evvavik.com.wheel.WheelView;

/**
 * Picks a temperature to a tenth of a degree between min and max: whole degrees on one wheel,
 * tenths on the other. The start value and the pick are both held within min..max, so a pick
 * past an end gives that end. The listener gets the scale flag it was opened with (true for
 * Celsius) and the value.
 */
public class TemperaturePickerDialogFragment extends WheelPickerDialogFragment {

	public interface OnPickTemperatureListener {
		void onPickTemperature(boolean isCelsius, float temperature);
	}

	private boolean mCelsius;
	private float mTemperature;
	private float mMin;
	private float mMax;
	private OnPickTemperatureListener mListener;

	WheelView mWholeWheel;
	WheelView mTenthWheel;

	public static TemperaturePickerDialogFragment newInstance(boolean isCelsius, float temperature,
			float min, float max, OnPickTemperatureListener listener) {
		TemperaturePickerDialogFragment frag = new TemperaturePickerDialogFragment();
		frag.mCelsius = isCelsius;
		frag.mMin = min;
		frag.mMax = max;
		frag.mTemperature = clamp(temperature, min, max);
		frag.mListener = listener;
		return frag;
	}

	public TemperaturePickerDialogFragment() {
	}

	static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	@Override
	String getTitle(Context context) {
		return context.getString(R.string.dlg_temperature);
	}

	@Override
	void addWheels(Context context, LinearLayout row) {
		int first = (int) Math.floor(mMin);
		int whole = (int) Math.floor(mTemperature);
		mWholeWheel = addWheel(context, row, new NumericWheelAdapter(context, first, (int) Math.floor(mMax)));
		mWholeWheel.setCurrentItem(whole - first);
		mTenthWheel = addWheel(context, row, new NumericWheelAdapter(context, 0, 9, ".%d"));
		mTenthWheel.setCurrentItem(Math.min(9, Math.round((mTemperature - whole) * 10)));
		mTenthWheel.setLabel(mCelsius ? "℃" : "℉");
	}

	@Override
	void onPick() {
		int tenths = ((int) Math.floor(mMin) + mWholeWheel.getCurrentItem()) * 10 + mTenthWheel.getCurrentItem();
		float picked = clamp(tenths / 10f, mMin, mMax);
		if (mListener != null)
			mListener.onPickTemperature(mCelsius, picked);
	}
}
