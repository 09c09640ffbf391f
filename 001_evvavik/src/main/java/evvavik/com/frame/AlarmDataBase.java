package evvavik.com.frame;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import evvavik.com.mainpage.ProductRef;

/**
 * One row of a device settings list: its icon, an optional time array and a flag. The time array
 * is {year, month (1-12), day} for a date row and {hour (0-23), minute} for a time or alarm row.
 */
public class AlarmDataBase {

	private final int resId;
	private final int[] time;
	private final boolean flag;

	public AlarmDataBase(int resId) {
		this(resId, null, false);
	}

	public AlarmDataBase(int resId, boolean flag) {
		this(resId, null, flag);
	}

	public AlarmDataBase(int resId, int[] time) {
		this(resId, time, false);
	}

	public AlarmDataBase(int resId, int[] time, boolean flag) {
		this.resId = resId;
		this.time = time;
		this.flag = flag;
	}

	public int getResId() {
		return resId;
	}

	/**
	 * The {year, month, day} array in ProductRef.DATE_FORMAT, or "" without a date.
	 */
	public String dateString() {
		return formatDate(time, ProductRef.DATE_FORMAT);
	}

	/**
	 * The {hour, minute} array as "HH:mm" when is24h, else "hh:mm aa" (08:05 PM), or "" without a
	 * time.
	 */
	public String alarmString(boolean is24h) {
		return formatTime(time, is24h);
	}

	static String formatDate(int[] ymd, String pattern) {
		if (ymd == null || ymd.length < 3)
			return "";
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(ymd[0], ymd[1] - 1, ymd[2]);
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
	}

	static String formatTime(int[] hm, boolean is24h) {
		if (hm == null || hm.length < 2)
			return "";
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.HOUR_OF_DAY, hm[0]);
		c.set(Calendar.MINUTE, hm[1]);
		return new SimpleDateFormat(is24h ? "HH:mm" : "hh:mm aa", Locale.getDefault()).format(c.getTime());
	}
}
