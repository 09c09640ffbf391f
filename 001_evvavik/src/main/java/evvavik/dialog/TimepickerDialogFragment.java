/*
 * newInstance clones the caller's calendars into the fields and into the arguments bundle.
 * onCreateDialog reads the bundle only when the fields are null, as in a fragment recreated
 * through the empty constructor. onTimeSet starts from the start calendar, so the date is kept and
 * only the time of day changes before the bounds are applied.
 */
package evvavik.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a time of day, starting from a given calendar and in the phone's 12/24-hour setting. The
 * listener gets a copy of that calendar with the picked hour and minute (seconds cleared), held
 * between the minimum and the maximum.
 */
public class TimepickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	public interface OnPickTimeListener {
		void onPickTime(Calendar time);
	}

	private Calendar mCalendar;
	private Calendar mMinCalendar;
	private Calendar mMaxCalendar;
	private OnPickTimeListener mListener;

	public static TimepickerDialogFragment newInstance(Calendar calendar, Calendar minCalendar,
			Calendar maxCalendar, OnPickTimeListener listener) {
		TimepickerDialogFragment frag = new TimepickerDialogFragment();
		// Cloned so that later changes by the caller do not move the start, minimum or maximum.
		frag.mCalendar = (Calendar) calendar.clone();
		frag.mMinCalendar = minCalendar == null ? null : (Calendar) minCalendar.clone();
		frag.mMaxCalendar = maxCalendar == null ? null : (Calendar) maxCalendar.clone();
		frag.mListener = listener;
		Bundle args = new Bundle();
		args.putSerializable("calendar", frag.mCalendar);
		args.putSerializable("minCalendar", frag.mMinCalendar);
		args.putSerializable("maxCalendar", frag.mMaxCalendar);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The framework recreates the fragment through this constructor, and its state then comes back
	 * from the arguments.
	 */
	public TimepickerDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mCalendar == null && getArguments() != null) {
			Bundle args = getArguments();
			mCalendar = (Calendar) args.getSerializable("calendar");
			mMinCalendar = (Calendar) args.getSerializable("minCalendar");
			mMaxCalendar = (Calendar) args.getSerializable("maxCalendar");
		}
		// Opens on the start calendar's hour (0-23) and minute; the 12/24-hour flag changes only
		// how the picker shows them.
		return new TimePickerDialog(getActivity(), this, mCalendar.get(Calendar.HOUR_OF_DAY),
				mCalendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar picked = (Calendar) mCalendar.clone();
		picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
		picked.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are cleared so the bound checks and the result depend only on
		// the hour and minute.
		picked.set(Calendar.SECOND, 0);
		picked.set(Calendar.MILLISECOND, 0);
		// A pick outside the bounds is replaced by the bound itself, with its own date and
		// seconds: picking 07:00 with a minimum of 08:30 on the same day yields 08:30.
		if (mMinCalendar != null && picked.before(mMinCalendar))
			picked.setTimeInMillis(mMinCalendar.getTimeInMillis());
		if (mMaxCalendar != null && picked.after(mMaxCalendar))
			picked.setTimeInMillis(mMaxCalendar.getTimeInMillis());
		if (mListener != null)
			mListener.onPickTime(picked);
	}
}
