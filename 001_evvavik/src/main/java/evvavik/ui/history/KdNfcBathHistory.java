package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Locale;
import java.util.Vector;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

/**
 * History of the KD NFC bath thermometer: every record of the user's bath database, newest first.
 * A record holds the low, high and real-time temperature (systonic, diastonic, heartrate) and the
 * device's history low and high (year, month), all in thousandths of a degree Fahrenheit.
 */
public class KdNfcBathHistory extends HistoryPage {

	public KdNfcBathHistory(ListActivity context) {
		super(context);
	}

	@Override
	public void initData() {
		db = new DBConnection(context, KdRef.getDatabaseName() + ProductRef.userId).getReadableDatabase();
		Cursor cursor = db.query("resultdata", null, null, null, null, null, "mydatetime DESC , id DESC");
		load(cursor);
		cursor.close();
		db.close();

		ProductRef.resultDataAdpter = new ListAdapter(context, resultData, false);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	/**
	 * Reads the rows of cursor into resultData: id, low, high, real-time temperature and ipd.
	 */
	protected void load(Cursor cursor) {
		resultData = new Vector<DataBank>();
		int[] result = new int[5];
		String[] date_time = new String[2];
		while (cursor.moveToNext()) {
			date_time[0] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")),
					ProductRef.DATE_FORMAT);
			date_time[1] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")),
					ProductRef.TIME_FORMAT);
			result[0] = cursor.getInt(cursor.getColumnIndex("id"));
			result[1] = cursor.getInt(cursor.getColumnIndex(KdRef.LowTemperture));
			result[2] = cursor.getInt(cursor.getColumnIndex(KdRef.HighTemperture));
			result[3] = cursor.getInt(cursor.getColumnIndex(KdRef.RealTemperture));
			result[4] = cursor.getInt(cursor.getColumnIndex("ipd"));
			resultData.add(new DataBank(date_time, result, DataBank.TYPE.DEFAULT));
		}
	}

	/**
	 * Puts the tapped record where KdNfcBathResult draws it from, the history low and high of that
	 * record included, and opens the result.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		DataBank select = (DataBank) ProductRef.resultDataAdpter.getItem(position);

		ProductRef.RESULT_ID = select.getId();
		ProductRef.Systolic = select.getSystonic();
		ProductRef.Diastolic = select.getDiastonic();
		ProductRef.Pulse = select.getHeartrate();
		ProductRef.INFO = select.getIpd();
		ProductRef.resultDate = select.getDate();
		ProductRef.resultTime = select.getTime();

		db = new DBConnection(context, KdRef.getDatabaseName() + ProductRef.userId).getReadableDatabase();
		Cursor cursor = db.query("resultdata",
				new String[]{KdRef.HistoryLowTemperture, KdRef.HistoryHighTemperture},
				"id = ?", new String[]{String.valueOf(select.getId())}, null, null, null);
		if (cursor.moveToFirst()) {
			ProductRef.YEAR = cursor.getInt(0);
			ProductRef.MONTH = cursor.getInt(1);
		}
		cursor.close();
		db.close();

		ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);
	}

	/**
	 * A bath temperature as the result page shows it: " L/ " below 50.000 ℉, " H/ " from 122.000
	 * ℉, else in ℃ or ℉ by ProductRef.Scale, cut (not rounded) to tenths: 98650 gives "98.6"
	 * and, in ℃, "37.0".
	 */
	static String bathText(int raw) {
		if (raw < 50000)
			return " L/ ";
		if (raw >= 122000)
			return " H/ ";
		float value = ProductRef.Scale ? (raw - 32000f) * 5f / 9f : raw;
		value = (int) (value / 100f) / 10f;
		return String.format(Locale.getDefault(), "%3.1f", value);
	}

	/**
	 * Rows of low, high and real-time temperature. On the delete page (select true) each row shows
	 * its check box from ProductRef.isSelected instead of the SMS and e-mail marks.
	 */
	public static class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Vector<DataBank> data;
		private boolean select;

		public ListAdapter(Context context, Vector<DataBank> d, boolean select) {
			mInflater = LayoutInflater.from(context);
			this.data = d;
			this.select = select;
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
				convertView = mInflater.inflate(R.layout.list_item_bath, null);
				holder.low = (TextView) convertView.findViewById(R.id.tv_record1);
				holder.high = (TextView) convertView.findViewById(R.id.tv_record2);
				holder.real = (TextView) convertView.findViewById(R.id.tv_record3);
				holder.dataDate = (TextView) convertView.findViewById(R.id.textViewDate);
				holder.dataTime = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.background = (LinearLayout) convertView.findViewById(R.id.itemList);
				holder.select = (android.widget.CheckBox) convertView.findViewById(R.id.checkBoxSelect);
				holder.SMS = (ImageView) convertView.findViewById(R.id.imageViewSMS);
				holder.Email = (ImageView) convertView.findViewById(R.id.imageViewEmail);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);

				holder.low.setTextSize(ProductRef.listTeatSize);
				holder.high.setTextSize(ProductRef.listTeatSize);
				holder.real.setTextSize(ProductRef.listTeatSize);
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize * .8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize * .8));

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.low.setText(bathText(rs.getSystonic()));
			holder.high.setText(bathText(rs.getDiastonic()));
			holder.real.setText(bathText(rs.getHeartrate()));
			holder.dataDate.setText(rs.getDate());
			holder.dataTime.setText(rs.getTime());

			if (position % 2 == 0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);

			if (select) {
				holder.select.setVisibility(View.VISIBLE);
				holder.select.setChecked(ProductRef.isSelected.get(position));
				holder.SMS.setVisibility(View.INVISIBLE);
				holder.Email.setVisibility(View.INVISIBLE);
			} else {
				// ipd bit 4 marks a record sent by SMS, bit 2 one sent by e-mail.
				holder.SMS.setVisibility((rs.getIpd() & 4) == 4 ? View.VISIBLE : View.INVISIBLE);
				holder.Email.setVisibility((rs.getIpd() & 2) == 2 ? View.VISIBLE : View.INVISIBLE);
			}
			return convertView;
		}

		public class ViewHolder {
			public android.widget.CheckBox select;
			TextView low;
			TextView high;
			TextView real;
			TextView dataDate;
			TextView dataTime;
			LinearLayout background;
			ImageView SMS;
			ImageView Email;
			Drawable dr1;
			Drawable dr2;
		}
	}
}
