package evvavik.ui.history;

import android.app.ListActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * Ki history limited to the range in ProductRef.startCalendar and endCalendar. It also leaves the
 * plain-text report of the listed rows in ProductRef.email_message.
 */
public class KiFiltetHistory extends KiHistory {

	public String Massage_C = "Record(" + "\u2103" + ")     " + "\t" + "Date          " + "\t"
			+ "Time\n";

	public String Massage_F = "Record(" + "\u2109" + ")     " + "\t" + "Date          " + "\t"
			+ "Time\n";
	public String endMassage = "\nEvvaVik wish you good health!!";

	public KiFiltetHistory(ListActivity activity) {
		super(activity);
	}

	@Override
	public void initData() {
		Calendar start = ProductRef.startCalendar;
		Calendar end = ProductRef.endCalendar;

		// BETWEEN compares text, so both bounds use the stored year-first layout; both included.
		SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		initData("mydatetime BETWEEN ? AND ?",
				new String[]{sdfIn.format(start.getTime()), sdfIn.format(end.getTime())});

		ProductRef.email_message = ProductRef.userName + "\n"
				+ (ProductRef.Scale ? Massage_C : Massage_F) + getDataStr() + endMassage;

		// Set before the dialog call below. It is 0 when no record falls in the range.
		DialogSwitch.dataCount = ProductRef.resultDataAdpter.getCount();
		if (ProductRef.showFilterResult) {
			DialogSwitch.info((EvvaVikActivity) context, POP.NO_DATA.ordinal());
		}
	}
}
