package evvavik.ui.history;

import android.app.ListActivity;
import android.database.Cursor;

import java.text.SimpleDateFormat;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * Bath history limited to the range in ProductRef.startCalendar and endCalendar. It also builds the
 * plain-text report of the listed records that it leaves in ProductRef.email_message.
 */
public class KdNfcBathFilterHistory extends KdNfcBathHistory {

	public String endMassage = "\nEvvaVik wish you good health!!";

	public KdNfcBathFilterHistory(ListActivity context) {
		super(context);
	}

	@Override
	public void initData() {
		// Bounds cut to the minute in the year-first layout of mydatetime, so text order is time
		// order and BETWEEN takes both ends.
		SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		db = new DBConnection(context, KdRef.getDatabaseName() + ProductRef.userId).getReadableDatabase();
		Cursor cursor = db.query("resultdata", null, "mydatetime BETWEEN ? AND ?",
				new String[]{sdfIn.format(ProductRef.startCalendar.getTime()),
						sdfIn.format(ProductRef.endCalendar.getTime())},
				null, null, "mydatetime DESC , id DESC");
		load(cursor);
		cursor.close();
		db.close();

		String unit = ProductRef.Scale ? "(\u2103)" : "(\u2109)";
		setDataStr("");
		for (DataBank rs : resultData) {
			setDataStr(getDataStr() + String.format("%s\t%s\t%s\t%s     \t%s\n",
					bathText(rs.getSystonic()), bathText(rs.getDiastonic()), bathText(rs.getHeartrate()),
					rs.getDate(), rs.getTime()));
		}
		ProductRef.email_message = ProductRef.userName + "\n"
				+ "Low" + unit + "\tHigh" + unit + "\tReal time" + unit + "\tDate          \tTime\n"
				+ getDataStr() + endMassage;

		ProductRef.resultDataAdpter = new ListAdapter(context, resultData, false);
		context.setListAdapter(ProductRef.resultDataAdpter);
		DialogSwitch.dataCount = ProductRef.resultDataAdpter.getCount();
		if (ProductRef.showFilterResult)
			DialogSwitch.info((EvvaVikActivity) context, POP.NO_DATA.ordinal());
	}
}
