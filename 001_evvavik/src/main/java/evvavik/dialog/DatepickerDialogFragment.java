package evvavik.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Picks a date between a minimum and a maximum, starting from a given calendar. The listener gets
 * a copy of that calendar with the picked day, its time of day kept and the result held within
 * the bounds. When it was opened from another dialog (the parent), that dialog is shown again
 * once this one closes, picked or not.
 */
public class DatepickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public interface OnPickDateListener {
		void onPickDate(Calendar date);
	}

	private Dialog mParentDialog;
	private Calendar mCalendar;
	private Calendar mMinCalendar;
	private Calendar mMaxCalendar;
	private OnPickDateListener mListener;

	public static DatepickerDialogFragment newInstance(Calendar calendar, Calendar minCalendar,
			Calendar maxCalendar, OnPickDateListener listener) {
		return newInstance(null, calendar, minCalendar, maxCalendar, listener);
	}

	public static DatepickerDialogFragment newInstance(Dialog parentDialog, Calendar calendar,
			Calendar minCalendar, Calendar maxCalendar, OnPickDateListener listener) {
		DatepickerDialogFragment frag = new DatepickerDialogFragment();
		frag.mParentDialog = parentDialog;
		// Copies, so the caller's calendars do not move while the dialog is open.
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

	public DatepickerDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mCalendar == null && getArguments() != null) {
			Bundle args = getArguments();
			mCalendar = (Calendar) args.getSerializable("calendar");
			mMinCalendar = (Calendar) args.getSerializable("minCalendar");
			mMaxCalendar = (Calendar) args.getSerializable("maxCalendar");
		}
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
		DatePicker picker = dialog.getDatePicker();
		if (mMinCalendar != null)
			picker.setMinDate(mMinCalendar.getTimeInMillis());
		if (mMaxCalendar != null)
			picker.setMaxDate(mMaxCalendar.getTimeInMillis());
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		Calendar picked = (Calendar) mCalendar.clone();
		picked.set(year, month, dayOfMonth);
		if (mMinCalendar != null && picked.before(mMinCalendar))
			picked.setTimeInMillis(mMinCalendar.getTimeInMillis());
		if (mMaxCalendar != null && picked.after(mMaxCalendar))
			picked.setTimeInMillis(mMaxCalendar.getTimeInMillis());
		if (mListener != null)
			mListener.onPickDate(picked);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mParentDialog != null)
			mParentDialog.show();
	}
}
