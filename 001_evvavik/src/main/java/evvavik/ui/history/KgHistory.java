package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.Messenger;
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
import evvavik.kg.KgFunc;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

/**
 * History of the glucose meter for the current user. A row keeps the reading in both units as
 * SaveResult stores it: systonic is mg/dL times 10, diastonic mmol/L times 10, heartrate the meal
 * mark (0 AC, 1 PC).
 */
public class KgHistory extends HistoryPage {

	public KgHistory(ListActivity activity) {
		super(activity);
	}

	@Override
	public void initData() {
		initData(null, null);
	}

	/**
	 * Lists the rows that match selection (all rows when null), newest first, and keeps a text
	 * line per row in dataStr for the e-mail report.
	 */
	protected void initData(String selection, String[] selectionArgs) {
		db = new DBConnection(context, "kg_result_data_db_" + ProductRef.userId).getReadableDatabase();
		Cursor c = db.query("resultdata", null, selection, selectionArgs, null, null,
				"mydatetime DESC , id DESC");

		resultData = new Vector<DataBank>();
		int dataAry[] = new int[5];// id,systonic,diastonic,acpc,ipd
		String dTime[] = new String[2];// date,time
		setDataStr("");
		while (c.moveToNext()) {
			dTime[0] = DBConnection.getDateTimeFormat(
					c.getString(c.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
			dTime[1] = DBConnection.getDateTimeFormat(
					c.getString(c.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
			dataAry[0] = c.getInt(c.getColumnIndex("id"));
			dataAry[1] = c.getInt(c.getColumnIndex("systonic"));
			dataAry[2] = c.getInt(c.getColumnIndex("diastonic"));
			dataAry[3] = c.getInt(c.getColumnIndex("heartrate"));
			dataAry[4] = c.getInt(c.getColumnIndex("ipd"));
			DataBank data = new DataBank(dTime, dataAry, DataBank.TYPE.DEFAULT);
			resultData.add(data);
			setDataStr(getDataStr() + String.format("%s   \t%s   \t%s     \t%s\n",
					glucoseText(data), acpcText(data), dTime[0], dTime[1]));
		}
		c.close();
		db.close();

		// Kept in ProductRef because onListItemClick reads the tapped row back from it.
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	/**
	 * The reading in the unit chosen by KGUNIT: whole mg/dL (3100 gives "310"), or mmol/L with one
	 * decimal (172 gives "17.2").
	 */
	public static String glucoseText(DataBank data) {
		if (ProductRef.KGUNIT)
			return String.valueOf(data.getSystonic() / 10);
		return String.format("%4.1f", data.getDiastonic() / 10.0);
	}

	public static String acpcText(DataBank data) {
		return data.getHeartrate() == 0 ? "AC" : "PC";
	}

	/**
	 * Hands the tapped record to the result screen: Systolic holds it times 10 in the shown unit,
	 * as the result page, the voice and the SMS text read it.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		DataBank data = (DataBank) ProductRef.resultDataAdpter.getItem(position);
		ProductRef.RESULT_ID = data.getId();
		ProductRef.Systolic = ProductRef.KGUNIT ? data.getSystonic() : data.getDiastonic();
		ProductRef.ACPC = data.getHeartrate();
		ProductRef.resultDate = data.getDate();
		ProductRef.resultTime = data.getTime();
		ProductRef.INFO = data.getIpd();
		ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);
		try {
			((EvvaVikActivity) context).resultSpeaker(STATUS.VOICE_RESULT_AGO);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handsetDetectFunction(Messenger messenger, Message msg) throws RemoteException {
		KgFunc.HandsetFunction(context, messenger, msg);
	}

	@Override
	public void dataEncoderFunction(Messenger messenger, Message msg) throws RemoteException {
		KgFunc.DCodeFunc(context, messenger, msg);
	}

	@Override
	public void busIdelFunction(Messenger messenger, Message msg) throws RemoteException {
		KgFunc.busIdelFunction(context, messenger, msg);
	}

	/**
	 * Row list of the KG history pages.
	 */
	static class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		Vector<DataBank> data;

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
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DataBank currentData = data.get(position);
			View view;
			if (convertView == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.list_item_kg, null);
				holder.textViewResult = (TextView) view.findViewById(R.id.textViewSys);
				holder.textViewAcpc = (TextView) view.findViewById(R.id.textViewPulse);
				holder.dataDate = (TextView) view.findViewById(R.id.textViewDate);
				holder.dataTime = (TextView) view.findViewById(R.id.textViewTime);
				holder.background = (LinearLayout) view.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				holder.select = (CheckBox) view.findViewById(R.id.checkBoxAll);
				holder.SMS = (ImageView) view.findViewById(R.id.imageViewSMS);
				holder.Email = (ImageView) view.findViewById(R.id.imageViewEmail);
				holder.textViewResult.setTextSize(ProductRef.listTeatSize);
				holder.textViewAcpc.setTextSize(ProductRef.litTitleSize);
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.textViewResult.setText(glucoseText(currentData));
			holder.textViewAcpc.setText(acpcText(currentData));
			holder.dataDate.setText(currentData.getDate());
			holder.dataTime.setText(currentData.getTime());

			if ((position % 2) == 0) {
				holder.background.setBackgroundDrawable(holder.dr1);
			} else {
				holder.background.setBackgroundDrawable(holder.dr2);
			}

			// The row layout's checkbox is used by the delete page only; the history title has no
			// column for it.
			holder.select.setVisibility(View.GONE);
			// ipd bit 4: sent by SMS, bit 2: sent by e-mail
			holder.SMS.setVisibility((currentData.getIpd() & 4) == 4 ? View.VISIBLE : View.INVISIBLE);
			holder.Email.setVisibility((currentData.getIpd() & 2) == 2 ? View.VISIBLE : View.INVISIBLE);
			return view;
		}

		static class ViewHolder {
			TextView textViewResult;
			TextView textViewAcpc;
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
