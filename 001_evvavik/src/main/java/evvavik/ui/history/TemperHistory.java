/*
 * Fills a list screen from a thermometer's result table and turns a tap into a jump to the result
 * screen. initData reads every matching row into DataBank objects in resultData, builds the e-mail
 * text in dataStr and installs a ListAdapter that it also stores in ProductRef.resultDataAdpter.
 * onListItemClick reads the tapped row back through that static adapter, so initData must run
 * before any tap. dataStr uses ProductRef.Scale as it was at load time, while the list reads Scale
 * again each time a row is bound.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

/**
 * History of a thermometer that keeps one database per mode (KI, KE). A row holds the reading in
 * tenths of a degree: systonic in Celsius, diastonic in Fahrenheit; ProductRef.Scale picks which
 * one is shown.
 */
abstract class TemperHistory extends HistoryPage {

	TemperHistory(ListActivity activity) {
		super(activity);
	}

	/**
	 * The database of the selected mode, without the user id.
	 */
	protected abstract String dbName();

	@Override
	public void initData() {
		// Passing a null selection and null arguments makes the query return every row of
		// resultdata.
		initData(null, null);
	}

	/**
	 * Lists the rows that match selection (all rows when null), newest first, and keeps a text
	 * line per row in dataStr for the e-mail report.
	 */
	protected void initData(String selection, String[] selectionArgs) {
		// The file name is the mode's database plus ProductRef.userId, so each user id has a
		// database file of its own.
		db = new DBConnection(context, dbName() + ProductRef.userId).getReadableDatabase();
		// Rows that share a mydatetime fall back to id order, newest id first, so the list order
		// is fixed even when two readings have the same timestamp.
		Cursor c = db.query("resultdata", null, selection, selectionArgs, null, null,
				"mydatetime DESC , id DESC");

		resultData = new Vector<DataBank>();
		int dataAry[] = new int[5];// id,systonic,diastonic,mode,ipd
		String dTime[] = new String[2];// date,time
		// dataStr restarts empty on every call, so a reload replaces the report instead of
		// appending to it.
		setDataStr("");
		while (c.moveToNext()) {
			dTime[0] = DBConnection.getDateTimeFormat(
					c.getString(c.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
			dTime[1] = DBConnection.getDateTimeFormat(
					c.getString(c.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
			dataAry[0] = c.getInt(c.getColumnIndex("id"));
			dataAry[1] = c.getInt(c.getColumnIndex("systonic"));
			dataAry[2] = c.getInt(c.getColumnIndex("diastonic"));
			dataAry[4] = c.getInt(c.getColumnIndex("ipd"));
			resultData.add(new DataBank(dTime, dataAry, DataBank.TYPE.DEFAULT));
			// Each report line is the shown value, then the date and time: with Scale true and
			// systonic 365, the line starts with "36.5".
			setDataStr(getDataStr() + String.format("%4.1f       \t%s     \t%s\n",
					(ProductRef.Scale ? dataAry[1] : dataAry[2]) / 10.0, dTime[0], dTime[1]));
		}
		// The cursor and database are closed before the list is shown; the adapter works from
		// resultData alone.
		c.close();
		db.close();

		// Kept in ProductRef because onListItemClick reads the tapped row back from it.
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		DataBank data = (DataBank) ProductRef.resultDataAdpter.getItem(position);
		ProductRef.RESULT_ID = data.getId();
		ProductRef.Systolic = data.getSystonic();
		ProductRef.Diastolic = data.getDiastonic();
		ProductRef.resultDate = data.getDate();
		ProductRef.resultTime = data.getTime();
		ProductRef.INFO = data.getIpd();
		// The screen type is set before the voice call, so a RemoteException from resultSpeaker
		// loses only the speech, not the screen type already set.
		ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);
		try {
			((EvvaVikActivity) context).resultSpeaker(STATUS.VOICE_RESULT_AGO);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows one DataBank per row, in the order of the given Vector, and reuses recycled row views
	 * through a ViewHolder kept in the view's tag.
	 */
	static class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Vector<DataBank> data;

		ListAdapter(Context context, Vector<DataBank> data) {
			mInflater = LayoutInflater.from(context);
			this.data = data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			// The id is the row position, not the database id; a tap reads the database id from
			// the DataBank itself.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DataBank currentData = data.get(position);
			View view;
			// Only a freshly inflated row looks up its child views, fetches both background
			// drawables and sets the text sizes; a recycled row takes all of these from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.list_item_del_ki, null);
				holder.textViewResult = (TextView) view.findViewById(R.id.textViewSys);
				holder.dataDate = (TextView) view.findViewById(R.id.textViewDate);
				holder.dataTime = (TextView) view.findViewById(R.id.textViewTime);
				holder.background = (LinearLayout) view.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				holder.select = (CheckBox) view.findViewById(R.id.checkBoxAll);
				holder.SMS = (ImageView) view.findViewById(R.id.imageViewSMS);
				holder.Email = (ImageView) view.findViewById(R.id.imageViewEmail);
				holder.textViewResult.setTextSize(ProductRef.listTeatSize);
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// Tenths: 365 prints "36.5".
			if (ProductRef.Scale) {
				holder.textViewResult.setText(String.format("%4.1f", (double) currentData.getSystonic() / 10));
			} else {
				holder.textViewResult.setText(String.format("%4.1f", (double) currentData.getDiastonic() / 10));
			}
			holder.select.setVisibility(View.INVISIBLE);
			holder.dataDate.setText(currentData.getDate());
			holder.dataTime.setText(currentData.getTime());

			// Even positions get history_bg1 and odd ones history_bg2, so rows 0, 2 and 4 share
			// one background.
			if ((position % 2) == 0) {
				holder.background.setBackgroundDrawable(holder.dr1);
			} else {
				holder.background.setBackgroundDrawable(holder.dr2);
			}

			// ipd bit 4: sent by SMS, bit 2: sent by e-mail
			holder.SMS.setVisibility((currentData.getIpd() & 4) == 4 ? View.VISIBLE : View.INVISIBLE);
			holder.Email.setVisibility((currentData.getIpd() & 2) == 2 ? View.VISIBLE : View.INVISIBLE);
			return view;
		}

		private class ViewHolder {
			TextView textViewResult;
			TextView dataDate;
			TextView dataTime;
			LinearLayout background;
			Drawable dr1;
			Drawable dr2;
			CheckBox select;
			ImageView SMS;
			ImageView Email;
		}
	}
}
