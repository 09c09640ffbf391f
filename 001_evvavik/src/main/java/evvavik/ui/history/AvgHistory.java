/*
 * Groups the user's KD readings into periods with one SQLite query, turns each group into a
 * DataBank holding the period's highest and lowest reading and its first and last date, and lists
 * these through a plain adapter kept in ProductRef.resultDataAdpter. The rows have no check boxes.
 * A tap copies the chosen row into ProductRef fields and switches the screen to RESULT_AVG.
 */
package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

/**
 * History of a KD in AMBIENT mode: one row per day, week or month (ProductRef.kd_Avg_mode, the
 * period AvgResult names) with the highest and lowest reading of that period, newest first.
 * Readings are tenths of a degree, ℃ in systonic and ℉ in diastonic; ProductRef.Scale picks one.
 * A tap shows the period's maximum, average and minimum on the RESULT_AVG screen.
 */
public class AvgHistory extends HistoryPage {

	/**
	 * SQLite strftime formats of the periods, indexed by kd_Avg_mode: day, week, month.
	 */
	private static final String[] PERIOD = { "%Y-%m-%d", "%Y-%W", "%Y-%m" };

	public AvgHistory(ListActivity context) {
		super(context);
	}

	@Override
	public void initData() {
		// Scale picks the Celsius column, otherwise the Fahrenheit one; both hold tenths of a
		// degree.
		String column = ProductRef.Scale ? KdRef.Temperture : KdRef.Fahrenheit;
		// kd_Avg_mode must be 0, 1 or 2, or indexing PERIOD throws; for weeks, %W is SQLite's
		// Monday-based week of the year, paired with the year.
		String period = "strftime('" + PERIOD[ProductRef.kd_Avg_mode] + "', mydatetime)";

		db = new DBConnection(context, KdRef.getDatabaseName() + ProductRef.userId).getReadableDatabase();
		// Rows are grouped by the period expression; max and min of the column give each period's
		// high and low, min and max of mydatetime its first and last reading, and "last DESC" puts
		// the period with the latest reading first.
		Cursor cursor = db.query("resultdata",
				new String[]{ "max(" + column + ") as high", "min(" + column + ") as low",
						"min(mydatetime) as first", "max(mydatetime) as last" },
				null, null, period, null, "last DESC");

		resultData = new Vector<DataBank>();
		int[] result = new int[5];
		String[] date_time = new String[2];
		while (cursor.moveToNext()) {
			// The date column shows the first day of the period and, when the period spans more
			// than one day, the time column its last day.
			date_time[0] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("first")),
					ProductRef.DATE_FORMAT);
			date_time[1] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("last")),
					ProductRef.DATE_FORMAT);
			// Compared after DATE_FORMAT, so a day period always blanks its time cell, and a week
			// or month whose readings all fall on one day does too.
			if (date_time[1].equals(date_time[0]))
				date_time[1] = "";
			// High goes into slot 1 and low into slot 2, the slots the other pages fill from
			// systonic and diastonic; e.g. readings 352 and 368 give high 368 and low 352.
			result[1] = cursor.getInt(cursor.getColumnIndex("high"));
			result[2] = cursor.getInt(cursor.getColumnIndex("low"));
			// Each row gets its own DataBank with date and time set from the period's first and
			// last day.
			DataBank bank = new DataBank(result);
			bank.setDate(date_time[0]);
			bank.setTime(date_time[1]);
			resultData.add(bank);
		}
		cursor.close();
		db.close();

		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// After initData the shared adapter is this page's ListAdapter, so its items are the
		// DataBanks built above.
		DataBank select = (DataBank) ProductRef.resultDataAdpter.getItem(position);

		// AvgResult reads the maximum from Systolic and the minimum from Diastolic.
		ProductRef.Systolic = select.getSystonic();
		ProductRef.Diastolic = select.getDiastonic();
		ProductRef.resultDate = select.getDate();
		ProductRef.resultTime = select.getTime();
		// The current screen is recorded before the switch to RESULT_AVG.
		ProductRef.back_screen_type = ProductRef.screen_type;
		ProductRef.setScreenType(SCREEN_TYPE.RESULT_AVG);
	}

	static class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Vector<DataBank> data;

		public ListAdapter(Context context, Vector<DataBank> d) {
			mInflater = LayoutInflater.from(context);
			this.data = d;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DataBank rs = data.get(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_kb, null);
				holder.high = (TextView) convertView.findViewById(R.id.textViewSys);
				holder.low = (TextView) convertView.findViewById(R.id.textViewDia);
				holder.dataDate = (TextView) convertView.findViewById(R.id.textViewDate);
				holder.dataTime = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.background = (LinearLayout) convertView.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				// The SMS and email icons are made invisible, so they keep their space in the row.
				convertView.findViewById(R.id.imageViewSMS).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.imageViewEMAIL).setVisibility(View.INVISIBLE);

				holder.high.setTextSize(ProductRef.listTeatSize);
				holder.low.setTextSize(ProductRef.listTeatSize);
				// High and low are right-aligned and vertically centred; the text sizes match the
				// other lists.
				holder.high.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				holder.low.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize * .8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize * .8));

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Tenths to degrees, e.g. 368 shows as 36.8 and 352 as 35.2.
			holder.high.setText(String.format("%4.1f", rs.getSystonic() / 10.0));
			holder.low.setText(String.format("%4.1f", rs.getDiastonic() / 10.0));
			holder.dataDate.setText(rs.getDate());
			holder.dataTime.setText(rs.getTime());

			// Even positions take history_bg1 and odd ones history_bg2, so a recycled view is
			// repainted for its new position.
			if (position % 2 == 0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);
			return convertView;
		}

		private class ViewHolder {
			TextView high;
			TextView low;
			TextView dataDate;
			TextView dataTime;
			LinearLayout background;
			Drawable dr1;
			Drawable dr2;
		}
	}
}
