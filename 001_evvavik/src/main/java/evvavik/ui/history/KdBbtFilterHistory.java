/*
 * Loads the current user's BBT records whose timestamps fall between the start and end date-time
 * held in ProductRef, lists them newest first, and builds a plain-text table of the same rows as
 * the email body. initData opens the database, queries it, fills resultData and the text, then
 * puts a ListAdapter into the shared ProductRef.resultDataAdpter. onListItemClick reads the tapped
 * record back from that same adapter, so it depends on initData having run first. A tap copies the
 * record into ProductRef fields and switches to the result screen, calling resultSpeaker in ORAL
 * and BASAL modes. The nested adapter draws each row with cached views, scaling the value by mode
 * and showing status icons from ipd bits.
 */
package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou8001an.R;
import evvavik.pub.DataBank;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * context, db and resultData are inherited from HistoryPage; initData replaces db and resultData
 * each time it runs.
 */
public class KdBbtFilterHistory extends HistoryPage {

	/**
	 * The two headers differ only in the unit sign; initData picks one with ProductRef.Scale,
	 * matching the column it prints.
	 */
	public String Massage_C = "Record(\u2103)     \tDate          \tTime\n";
	public String Massage_F = "Record(\u2109)     \tDate          \tTime\n";
	public String endMassage = "\nEvvaVik wish you good health!!";

	public KdBbtFilterHistory(ListActivity context) {
		super(context);
	}
	
	@Override
	public void initData() {
		System.out.println("BBT ==========  ");
		// The start moment is built field by field from ProductRef's *_S values on top of the
		// current time.
		Date dtStart = new Date();
		// Setting day 1 first stops a month change from rolling over: on Jan 31, setMonth(1) alone
		// would give Feb 31, which becomes early March, so a later setDate(10) would land on Mar
		// 10 instead of Feb 10.
		dtStart.setDate(1);
		// Date counts years from 1900 and months from 0, hence the offsets.
		dtStart.setYear(ProductRef.YEAR_S - 1900);
		dtStart.setMonth(ProductRef.MONTH_S - 1);
		dtStart.setDate(ProductRef.DAY_S);
		// Seconds and milliseconds keep the current time's values, but the formatter below drops
		// them, so they never reach the query.
		dtStart.setHours(ProductRef.HOURS_S);
		dtStart.setMinutes(ProductRef.MINS_S);

		Date dtEnd = new Date();
		dtEnd.setDate(1);
		dtEnd.setYear(ProductRef.YEAR - 1900);
		dtEnd.setMonth(ProductRef.MONTH - 1);
		dtEnd.setDate(ProductRef.DAY);
		dtEnd.setHours(ProductRef.HOURS);
		dtEnd.setMinutes(ProductRef.MINS);

		// BETWEEN compares the two bounds as text and includes both ends, so it matches by date
		// only when mydatetime is stored in this same zero-padded yyyy-MM-dd HH:mm form.
		SimpleDateFormat myFmtDate = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		// Each product and user has its own database: the BBT one KdRef.init migrates the old
		// per-mode (BASAL) database into.
		DBConnection dbCreater = new DBConnection(
				context,
				KdRef.getDatabaseName()
						+ ProductRef.userId);
		// Rows come back newest first, and rows with the same minute are ordered by higher id
		// first.
		db = dbCreater.getReadableDatabase();

		// filter data by date and time
		Cursor cursor = db.query(
				"resultdata",
				null,
				"mydatetime BETWEEN '" + myFmtDate.format(dtStart) + "' AND '"
						+ myFmtDate.format(dtEnd) + "'", null, null, null,
				"mydatetime DESC , id DESC");

		resultData = new Vector<DataBank>();
		// Both arrays are refilled for every row; slot 3 of result is never read from the cursor
		// and stays 0.
		int[] result = new int[5];
		String[] date_time = new String[2];
		// Cleared first so a repeated initData does not append to the previous run's table.
		setDataStr("");
		// As in the list, BASAL values are in hundredths (3652 prints as 36.52) and all other
		// modes in tenths (365 prints as 36.50).
		double unit = KdRef.MODE.values()[KdRef.SelectMode] == KdRef.MODE.BASAL ? 100.0 : 10.0;
		while (cursor.moveToNext()) {
			// Date and time are two views of the same mydatetime text, each formatted by its
			// ProductRef pattern.
			date_time[0] = DBConnection.getDateTimeFormat(cursor.getString(cursor
					.getColumnIndex("mydatetime")),
					ProductRef.DATE_FORMAT);
			date_time[1] = DBConnection.getDateTimeFormat(cursor.getString(cursor
					.getColumnIndex("mydatetime")),
					ProductRef.TIME_FORMAT);
			result[0] = cursor.getInt(cursor
					.getColumnIndex("id"));
			result[1] = cursor.getInt(cursor
					.getColumnIndex("systonic"));
			result[2] = cursor.getInt(cursor
					.getColumnIndex("diastonic"));
			result[4] = cursor.getInt(cursor.getColumnIndex("ipd"));

			// resultData keeps the query order, which is the order the list shows.
			resultData.add(new DataBank(date_time, result, DataBank.TYPE.DEFAULT));
			// With Scale set, the ℃ header is used and systonic is printed, otherwise diastonic.
			if (ProductRef.Scale) {
				setDataStr(getDataStr()
						+ String.format("%4.2f        \t%s     \t%s\n",
								result[1]/unit, date_time[0],
								date_time[1]));
			} else {
				setDataStr(getDataStr()
						+ String.format("%5.2f       \t%s     \t%s\n",
								result[2]/unit, date_time[0],
								date_time[1]));

			}
		}

		// The list reads only resultData in memory, so the cursor and database can be closed
		// before the adapter is built.
		cursor.close();
		db.close();

		if (ProductRef.Scale) {
			// Email body: user name, the unit header, one line per record, then the sign-off.
			ProductRef.email_message = ProductRef.userName + "\n" + Massage_C
					+ getDataStr() + endMassage;
		} else {
			ProductRef.email_message = ProductRef.userName + "\n" + Massage_F
					+ getDataStr() + endMassage;
		}
		// Stored in ProductRef so onListItemClick and other screens reach the same adapter and
		// data.
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
		// Count of records that passed the date filter.
		DialogSwitch.dataCount = ProductRef.resultDataAdpter.getCount();
		System.out.println(ProductRef.email_message);

		// Whether the NO_DATA pop-up appears depends only on ProductRef.showFilterResult.
		if (ProductRef.showFilterResult)
			DialogSwitch.info((EvvaVikActivity) context,POP.NO_DATA.ordinal());
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position is the row's index in resultData, so the item is the DataBank built for that
		// row.
		DataBank seclect = (DataBank) ProductRef.resultDataAdpter
				.getItem(position);

		ProductRef.RESULT_ID = seclect.getId();
		ProductRef.Systolic = seclect.getSystonic();
		ProductRef.Diastolic = seclect.getDiastonic();
		ProductRef.resultDate = seclect.getDate();
		ProductRef.resultTime = seclect.getTime();
		// The current screen type is saved before it is replaced; otherwise the previous value
		// would be lost.
		ProductRef.back_screen_type = ProductRef.screen_type;
		ProductRef.screen_type = SCREEN_TYPE.HISTORY_TO_RESULT.ordinal();
		ProductRef.INFO = seclect.getIpd();
		// KdRef.SelectMode is used as an index into MODE, so it must lie within its range; only
		// ORAL and BASAL call resultSpeaker.
		switch (KdRef.MODE.values()[KdRef.SelectMode]) {
		case ORAL:
		case BASAL:
			try {
				((EvvaVikActivity) context)
						.resultSpeaker(STATUS.VOICE_RESULT_AGO);
			} catch (RemoteException e) {
				// A RemoteException is only printed; the ProductRef fields set above stay changed.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Serves resultData to the ListView, one DataBank per row, read directly from the Vector it is
	 * given.
	 */
	static class ListAdapter extends BaseAdapter {

		public ListAdapter(Context context, Vector<DataBank> d) {
			mInflater = LayoutInflater.from(context);
			this.data = d;
		}

		private Vector<DataBank> data;
		private LayoutInflater mInflater;

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * Row ids are just positions, not database ids.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			DataBank dataprofile = data.get(position);

			// Views are inflated and looked up only for a new row; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_bbt, null);
				viewHolder.textViewResult = (TextView) convertView
						.findViewById(R.id.textViewSys);

				viewHolder.dataDate = (TextView) convertView
						.findViewById(R.id.textViewDate);
				viewHolder.dataTime = (TextView) convertView
						.findViewById(R.id.textViewTime);
				viewHolder.background = (LinearLayout) convertView
						.findViewById(R.id.itemList);

				viewHolder.dr1 = parent.getResources().getDrawable(
						R.drawable.history_bg1);
				viewHolder.dr2 = parent.getResources().getDrawable(
						R.drawable.history_bg2);
				
				viewHolder.SMS = (ImageView) convertView.findViewById(R.id.imageViewSMS);
				viewHolder.Email = (ImageView) convertView.findViewById(R.id.imageViewEmail);
				viewHolder.MENSES = (ImageView) convertView.findViewById(R.id.imageViewMenses);
				viewHolder.SEX = (ImageView) convertView.findViewById(R.id.imageViewSex);
				
				// Text sizes are applied only at inflation, so rows recycled after a size change
				// keep the old size.
				viewHolder.textViewResult.setTextSize(ProductRef.listTeatSize);
				viewHolder.dataDate
						.setTextSize((float) (ProductRef.litTitleSize * .8));
				viewHolder.dataTime
						.setTextSize((float) (ProductRef.litTitleSize * .8));

				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			// default comes first but still catches every mode other than BASAL; for non-BASAL
			// modes, 365 shows as 36.5.
			switch (KdRef.MODE.values()[KdRef.SelectMode]) {
			default:
				if (ProductRef.Scale) {
					viewHolder.textViewResult.setText(String.format("%4.1f",
							dataprofile.getSystonic()/10.0));
				} else {
					viewHolder.textViewResult.setText(String.format("%4.1f",
							dataprofile.getDiastonic()/10.0));
				}
				break;
			case BASAL:
				if (ProductRef.Scale) {
					viewHolder.textViewResult.setText(String.format("%5.2f",
							dataprofile.getSystonic()/100.0));
				} else {
					viewHolder.textViewResult.setText(String.format("%5.2f",
							dataprofile.getDiastonic()/100.0));
				}
				break;
			}
			viewHolder.dataDate.setText(dataprofile.getDate());
			viewHolder.dataTime.setText(dataprofile.getTime());
			// Even rows get dr1 and odd rows dr2, giving alternating stripes.
			if (position % 2 == 0)
				viewHolder.background
						.setBackgroundDrawable(viewHolder.dr1);
			else
				viewHolder.background.setBackgroundDrawable(viewHolder.dr2);
			
			// ipd holds flag bits that toggle the record's status icons
			if((dataprofile.getIpd() & 4) == 4 ){
				// Example: ipd 6 (binary 110) shows the SMS and Email icons and hides the menses
				// and sex icons.
				viewHolder.SMS.setVisibility(View.VISIBLE);
			}
			else{
				// Each flag sets both states because a recycled row may still show the previous
				// record's icons; INVISIBLE keeps the icon's space so columns stay aligned.
				viewHolder.SMS.setVisibility(View.INVISIBLE);
			}

			if((dataprofile.getIpd() & 2) == 2){
				viewHolder.Email.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.Email.setVisibility(View.INVISIBLE);
			}
			
			if((dataprofile.getIpd() & 8) == 8 ){
				viewHolder.MENSES.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.MENSES.setVisibility(View.INVISIBLE);
			}
			
			if((dataprofile.getIpd() & 16) == 16 ){
				viewHolder.SEX.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.SEX.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Caches a row's views and its two stripe drawables so getView avoids repeated
		 * findViewById calls.
		 */
		private class ViewHolder {
			TextView textViewResult;
			TextView dataDate;
			TextView dataTime;
			LinearLayout background;

			ImageView SMS;
			ImageView Email;
			ImageView MENSES;
			ImageView SEX;
			
			Drawable dr1;
			Drawable dr2;
		}

	}

}
