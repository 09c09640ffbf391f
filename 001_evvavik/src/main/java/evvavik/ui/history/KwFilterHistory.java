/*
 * Limits the KwHistory list to results whose mydatetime lies between ProductRef.startCalendar and
 * ProductRef.endCalendar. It formats both bounds to the minute and passes a BETWEEN clause with
 * those two values to the parent's initData(selection, args).
 */
package evvavik.ui.history;

import android.app.ListActivity;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import evvavik.com.mainpage.ProductRef;

public class KwFilterHistory extends KwHistory {
	private static final String TAG = "KwFilterHistory";

	public KwFilterHistory(ListActivity context) {
		super(context);
	}

	@Override
	public void initData() {
		Calendar startCal = ProductRef.startCalendar;
		Calendar endCal = ProductRef.endCalendar;

		SimpleDateFormat mmf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.getDefault());
		Log.v(TAG, "Filter From" + mmf.format(startCal.getTime()));
		Log.v(TAG, "To " + mmf.format(endCal.getTime()));

		super.initData("mydatetime BETWEEN ? AND ?", new String[] {
				mmf.format(startCal.getTime()), mmf.format(endCal.getTime()) });
	}
}
