/*
 * Reads the stored measurements that fall between ProductRef.startCalendar and
 * ProductRef.endCalendar from the current user's database, and shows them in the hosting
 * ListActivity. For each row, initData builds a DataBank for the list and appends one text line to
 * a running summary. That summary later becomes ProductRef.email_message. The adapter is published
 * through ProductRef.resultDataAdpter, and DialogSwitch.dataCount is set from its count.
 * ListAdapter then draws each row, and ProductRef.bmi_history_switch picks which pair of stored
 * values the row shows.
 */
package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

public class KbFilterHistory extends HistoryPage {

	public String    endMassage = "\nEvvaVik wish you good health!!";
	public KbFilterHistory(ListActivity context) {
		super(context);
	}
	@Override
	public void initData() {

		super.initData();
		Date startDate = ProductRef.startCalendar.getTime();
		Date endDate = ProductRef.endCalendar.getTime();
		// Every field in this pattern is zero-padded, so the text BETWEEN comparison orders rows
		// the same way as time, and both bounds are inclusive.
		SimpleDateFormat sdft = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		// The database name carries the stored userid, so each user opens a separate database.
		db = new DBConnection(context, "kb_result_data_db_"+ SharedPrefsUtil.getValue(context, "userid", 0)).getReadableDatabase();
		Cursor cur = db.query(
				"resultdata",
				null,
				"mydatetime" +
						" BETWEEN '"+sdft.format(startDate)+"' AND '"+sdft.format(endDate)+"'",
				null, null, null,
				"mydatetime DESC , id DESC");
		resultData = new Vector<DataBank>();
		// Only the first three of the ten slots are filled here, and both arrays are refilled on
		// every row.
		double[] dataValue = new double[10];
		String[] dataField = new String[2];
		// The summary is cleared first so that calling initData again does not add to old text.
		setDataStr("");
		while (cur.moveToNext()) {
			dataField[0] = DBConnection.getDateTimeFormat(cur.getString(cur.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
			dataField[1] = DBConnection.getDateTimeFormat(cur.getString(cur.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
			// id, weight and BMI are stored in the "id", "year" and "month" columns
			dataValue[0] = cur.getDouble(cur.getColumnIndex("id"));
			dataValue[1] = cur.getDouble(cur.getColumnIndex("year"));
			dataValue[2] = cur.getDouble(cur.getColumnIndex("month"));

			resultData.add(new DataBank(dataField, dataValue, true));
			// Weight and BMI are stored in tenths. For example, a stored BMI of 231 prints as
			// 23.1. Weight also goes through ProductRef.getWeight before the division.
			String str = String.format(
					"WEIGHT: %4.1f %s      \tBMI: %4.1f     \t%s \t%s\n",
					ProductRef.getWeight(dataValue[1])/10.0,
					ProductRef.WeiUnit[ProductRef.iWeiUnitShow],
					dataValue[2]/10.0,
					dataField[0],dataField[1]);
			setDataStr(getDataStr()+str);
		}
		cur.close();
		db.close();
		// The adapter is kept in a static field and holds the same resultData vector, so other
		// code reading ProductRef sees these rows.
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);

		context.setListAdapter(ProductRef.resultDataAdpter);

		// The mail body is the user name on its own line, then one summary line per record, then
		// endMassage.
		ProductRef.email_message = ProductRef.userName+"\n"+getDataStr()+endMassage;
		DialogSwitch.dataCount = ProductRef.resultDataAdpter.getCount();
		System.out.println(ProductRef.email_message);
		// The cast needs the hosting activity to be an EvvaVikActivity, or it throws
		// ClassCastException.
		if(ProductRef.showFilterResult){
			DialogSwitch.info((EvvaVikActivity) context, POP.NO_DATA.ordinal());
		}
	}

	@Override
	public void busIdelFunction(Messenger rMessenger, Message rMsg) throws RemoteException {
		// Nothing is added here; the call is passed straight to HistoryPage.
		super.busIdelFunction(rMessenger, rMsg);
	}

	/**
	 * Rows come straight from the shared vector, and each item's id is just its position.
	 */
	static class ListAdapter  extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder{
			TextView dataSysotonic;
			TextView dataDiasotonic;
			TextView dataDate;
			TextView dataTime;
			ImageView dataSMS;
			ImageView dataEMAIL;
			LinearLayout background;
			Drawable dr1;
			Drawable dr2;
		}

		private LayoutInflater mInflater;
		private Vector<DataBank> data;
		private Context context;
		public ListAdapter(Context context, Vector<DataBank> result) {
			mInflater = LayoutInflater.from(context);
			data = result;
			this.context = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DataBank dat = data.get(position);
			// A recycled row already holds its ViewHolder in its tag. Lookups, background
			// drawables and text sizes are therefore set up only once, when a row is first
			// inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_kb, null);
				holder.dataSMS  =  (ImageView) convertView.findViewById(R.id.imageViewSMS);
				holder.dataEMAIL  =  (ImageView) convertView.findViewById(R.id.imageViewEMAIL);
				holder.dataSysotonic = (TextView) convertView.findViewById(R.id.textViewSys);
				holder.dataDiasotonic = (TextView) convertView.findViewById(R.id.textViewDia);
				holder.dataDate = (TextView) convertView.findViewById(R.id.textViewDate);
				holder.dataTime = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.background = (LinearLayout) convertView.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				holder.dataSysotonic.setTextSize(ProductRef.listTeatSize);
				holder.dataDiasotonic.setTextSize(ProductRef.listTeatSize);
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize*0.8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize*0.8));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// In every branch, a stored zero means the value is missing and shows as "***". The
			// weight in case 0 is the one value that is always formatted.
			switch (ProductRef.bmi_history_switch) {
				case 0:
					// weight / BMI
					holder.dataSysotonic.setText(String.format("%4.1f", (float)(ProductRef.getWeight(dat.getWeight())/10.0)));
					if(dat.getBmi()==0) {
						holder.dataDiasotonic.setText("***");
					} else {
						holder.dataDiasotonic.setText(String.format("%4.1f",(float)(dat.getBmi()/10.0)));
					}
					break;
				case 1:
					// body fat / visceral fat
					if(dat.getFat()==0) {
						holder.dataSysotonic.setText("***");
					} else {
						holder.dataSysotonic.setText(String.format("%4.1f",(float)(dat.getFat()/10.0)));
					}
					if(dat.getVisfat()==0) {
						holder.dataDiasotonic.setText("***");
					} else {
						holder.dataDiasotonic.setText(String.format("%4.1f", (float)(dat.getVisfat()/10.0)));
					}
					break;
				case 2:
					// bone / water
					if(dat.getBone()==0){
						holder.dataSysotonic.setText("***");
					} else {
						holder.dataSysotonic.setText(String.format("%4.1f",(float)(ProductRef.getWeight(dat.getBone())/10.0)));
					}
					if(dat.getWater()==0) {
						holder.dataDiasotonic.setText("***");
					} else {
						holder.dataDiasotonic.setText(String.format("%4.1f", (float)(dat.getWater()/10.0)));
					}
					break;
				case 3:
					// muscle / BMR
					if(dat.getMuscle()==0) {
						holder.dataSysotonic.setText("***");
					} else {
						holder.dataSysotonic.setText(String.format("%4.1f", (float)(dat.getMuscle()/10.0)));
					}
					if(dat.getBmr()==0) {
						holder.dataDiasotonic.setText("***");
					} else {
						// BMR is cut to a whole number. For example, 15234 becomes 1523.4 and
						// shows as 1523.
						holder.dataDiasotonic.setText(String.format("%4d",(int)(dat.getBmr()/10.0)));
					}
					break;
			}

			holder.dataSysotonic.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			holder.dataDiasotonic.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			holder.dataDate.setText(dat.getDate());
			// Bit 0x04 of getIpd shows the SMS icon and bit 0x02 shows the e-mail icon. INVISIBLE
			// keeps the icon's space, so columns stay aligned.
			if((dat.getIpd()&0x04)==0x04) {
				holder.dataSMS.setVisibility(View.VISIBLE);
			} else {
				holder.dataSMS.setVisibility(View.INVISIBLE);
			}
			if((dat.getIpd()&0x02)==0x02) {
				holder.dataEMAIL.setVisibility(View.VISIBLE);
			} else {
				holder.dataEMAIL.setVisibility(View.INVISIBLE);
			}
			holder.dataTime.setText(dat.getTime());
			// Even and odd positions alternate between the two background drawables, which gives
			// striped rows.
			if(position%2==0) {
				holder.background.setBackgroundDrawable(holder.dr1);
			} else {
				holder.background.setBackgroundDrawable(holder.dr2);
			}
			return convertView;
		}
	}

}
