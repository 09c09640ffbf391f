/*
 * Loads the current user's readings whose timestamp falls between ProductRef.startCalendar and
 * ProductRef.endCalendar, newest first, and shows them in the hosting ListActivity through the
 * nested adapter. initData builds both the DataBank list and a plain-text table that becomes
 * ProductRef.email_message, so both must use the same value scaling. The adapter is also kept in
 * ProductRef.resultDataAdpter. onListItemClick reads it back to copy the tapped reading into
 * ProductRef, then asks EvvaVikActivity to speak it, so initData has to run before any click.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

public class KdFilterHistory extends HistoryPage {

	/**
	 * Column header of the e-mail table when ProductRef.Scale is true, marked with the degree
	 * Celsius sign; Massage_F is the same header with the degree Fahrenheit sign.
	 */
	public String Massage_C = "Record(" + "\u2103" + ")     " + "\t" + "Date          " + "\t"
			+ "Time\n";

	public String Massage_F = "Record(" + "\u2109" + ")     " + "\t" + "Date          " + "\t"
			+ "Time\n";
	public String endMassage = "\nEvvaVik wish you good health!!";
	
	public KdFilterHistory(ListActivity activity) {
		super(activity);
	}

	@Override
	public void initData() {
		// The bounds are formatted to the minute and compared as text, so the match follows time
		// order only while mydatetime is stored in the same year-first fixed-width layout; both
		// bounds are inclusive.
		Calendar Start = ProductRef.startCalendar;
		Calendar End = ProductRef.endCalendar;

		SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The database name gets the user id appended, so each user id reads its own database.
		db = new DBConnection(context, KdRef.getDatabaseName() + ProductRef.userId)
				.getReadableDatabase();
		// Newest first; rows sharing a timestamp fall back to descending id.
		Cursor c = db.query("resultdata", null,
				"mydatetime" + " BETWEEN " + "'" + sdfIn.format(Start.getTime()) + "'" + " AND "
						+ "'" + sdfIn.format(End.getTime()) + "'", null, null, null,
				"mydatetime DESC , id DESC");

		resultData = new Vector<DataBank>();
		int dataAry[] = new int[5];// id,systonic,diastonic,mode,ipd;
		String dTime[] = new String[2];// date,time

		// Clears text left from an earlier run so the table holds only this query's rows; with an
		// empty range the e-mail ends up as just the name, header and closing line.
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

			// Scale true reports systonic and false reports diastonic. BBT values are stored in
			// hundredths (3652 prints "36.52"), every other product in tenths (365 prints "36.5").
			// This must match the header chosen below.
			switch (KdRef.getProduct()) {
			case BBT:
				if (ProductRef.Scale) {
					setDataStr(getDataStr() + String.format("%5.2f      \t%s     \t%s\n",(double)dataAry[1]/100,dTime[0],dTime[1]));
				} else {
					setDataStr(getDataStr() + String.format("%5.2f      \t%s     \t%s\n",(double)dataAry[2]/100,dTime[0],dTime[1]));
				}
				break;
			default:
				if (ProductRef.Scale) {
					setDataStr(getDataStr() + String.format("%3.1f        \t%s     \t%s\n",(double)dataAry[1]/10,dTime[0],dTime[1]));
				} else {
					setDataStr(getDataStr() + String.format("%4.1f       \t%s     \t%s\n",(double)dataAry[2]/10,dTime[0],dTime[1]));
				}
				break;
			}
		}
		// Cursor and database are closed before the adapter is built, since the adapter reads only
		// the in-memory resultData.
		c.close();
		db.close();

		// The header's unit sign follows the same Scale flag that chose systonic or diastonic
		// above, so it matches the printed column.
		if (ProductRef.Scale) {
			ProductRef.email_message = ProductRef.userName + "\n" + Massage_C + getDataStr()
					+ endMassage;
		} else {
			ProductRef.email_message = ProductRef.userName + "\n" + Massage_F + getDataStr()
					+ endMassage;
		}
		// Kept in ProductRef so onListItemClick and DialogSwitch.dataCount work on the same list
		// that is on screen.
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
		DialogSwitch.dataCount = ProductRef.resultDataAdpter.getCount();
		System.out.println(ProductRef.email_message);
		// The info dialog is raised whenever showFilterResult is set, after dataCount has been
		// updated; the cast requires the hosting activity to be an EvvaVikActivity.
		if (ProductRef.showFilterResult) {
			DialogSwitch.info((EvvaVikActivity) context, POP.NO_DATA.ordinal());
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Copies the tapped reading into ProductRef's shared result fields and sets the screen
		// type before the voice call; a RemoteException from that call is only printed, and the
		// copied fields stay in place.
		DataBank data = (DataBank) ProductRef.resultDataAdpter.getItem(position);
		ProductRef.RESULT_ID = data.getId();
		ProductRef.Systolic = data.getSystonic();
		ProductRef.Diastolic = data.getDiastonic();
		ProductRef.resultDate = data.getDate();
		ProductRef.resultTime = data.getTime();
		ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);
		ProductRef.INFO = data.getIpd();
		try {
			((EvvaVikActivity) context).resultSpeaker(STATUS.VOICE_RESULT_AGO);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adapter over the filtered list; getItemId returns the position itself.
	 */
	static class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Vector<DataBank> data;

		public ListAdapter(Context context, Vector<DataBank> data) {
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
			return position;
		}

		/**
		 * Inflates a row once and caches its views and both background drawables in a ViewHolder
		 * stored as the view's tag; recycled rows reuse that holder, so every field that can
		 * change is set again on each call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DataBank currentData = data.get(position);
			View view;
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
			
			
			// Same scaling as the e-mail text: a BBT value of 3701 shows as 37.01, another
			// product's 986 as 98.6.
			switch(KdRef.getProduct()){
			case BBT:
				if (ProductRef.Scale) {
					holder.textViewResult.setText(String.format("%5.2f", (double)currentData.getSystonic() / 100));
				} else {
					holder.textViewResult.setText(String.format("%5.2f", (double)currentData.getDiastonic() / 100));
				}
				break;
			default:
				if (ProductRef.Scale) {
					holder.textViewResult.setText(String.format("%4.1f", (double)currentData.getSystonic() / 10));
				} else {
					holder.textViewResult.setText(String.format("%4.1f", (double)currentData.getDiastonic() / 10));
				}
				break;
			
			}
			// The shared row layout's checkbox has no role in this list and stays hidden.
			holder.select.setVisibility(View.INVISIBLE);
			
			holder.dataDate.setText(currentData.getDate());
			holder.dataTime.setText(currentData.getTime());

			// Even positions get history_bg1 and odd ones history_bg2, giving striped rows.
			if ((position % 2) == 0) {
				holder.background.setBackgroundDrawable(holder.dr1);
			} else {
				holder.background.setBackgroundDrawable(holder.dr2);
			}

			// ipd bit 4: sent by SMS, bit 2: sent by e-mail
			if ((currentData.getIpd() & 4) == 4) {
				// Visibility 0 equals View.VISIBLE; each icon is set in both branches so a
				// recycled row never keeps the previous record's icon.
				holder.SMS.setVisibility(0);
			} else {
				holder.SMS.setVisibility(View.INVISIBLE);
			}
			if ((currentData.getIpd() & 2) == 2) {
				holder.Email.setVisibility(0);
			} else {
				holder.Email.setVisibility(View.INVISIBLE);
			}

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
