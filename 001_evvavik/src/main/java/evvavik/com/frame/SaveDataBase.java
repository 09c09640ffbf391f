package evvavik.com.frame;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * One row of a manual-entry list: its icon and, for the date and time rows, a {year, month
 * (1-12), day} or {hour (0-23), minute} array shown in the phone's own date and 12/24-hour
 * formats.
 */
public class SaveDataBase {

	private final int resId;
	private final int[] time;

	public SaveDataBase(int resId) {
		this(resId, null);
	}

	public SaveDataBase(int resId, int[] time) {
		this.resId = resId;
		this.time = time;
	}

	public int getResId() {
		return resId;
	}

	/** The date in the phone's short date format, or "" without a date. */
	public String dateString(Context context) {
		if (time == null || time.length < 3)
			return "";
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(time[0], time[1] - 1, time[2]);
		return DateFormat.getDateFormat(context).format(c.getTime());
	}

	/** The time in the phone's 12/24-hour setting, or "" without a time. */
	public String alarmString(Context context) {
		return AlarmDataBase.formatTime(time, DateFormat.is24HourFormat(context));
	}
}
