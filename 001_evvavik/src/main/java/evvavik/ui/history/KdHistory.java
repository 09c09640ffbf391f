/*
 * Lists the current user's stored readings in the hosting ListActivity, with the query shaped by
 * the product type from KdRef. initData opens the per-user database, deduplicates or filters it
 * per product, turns rows into DataBank objects and installs the nested adapter in
 * ProductRef.resultDataAdpter. onListItemClick reads that adapter back, copies the chosen record
 * into ProductRef, works out the alarm state for CBT readings and asks EvvaVikActivity to speak
 * the result. ProductRef.KdRfcType links the two: the click handler sets it from the chosen
 * record, and the next initData uses it to filter CBT rows.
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

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KdFormatRFC;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;
import evvavik.pub.User;
import evvavik.ui.transfer.KdCbtTransfer;

public class KdHistory extends HistoryPage {

	public KdHistory(ListActivity activity) {
		super(activity);
	}

	@Override
	public void initData() {
		// temp is set when the selected type is KD, the product is CBT and the package name lacks
		// "CBT"; then rows also yield heartrate and temperature and are built as KD_RFC DataBank
		// objects.
		boolean temp = false;
		if (ProductRef.select_type == PID.KD.ordinal() && KdRef.getProduct().equals(KdRef.PRODUCT.CBT) && !context.getPackageName().contains("CBT")) {
			temp = true;
		}

		// Opened writable rather than readable because the DTT branch deletes rows before
		// querying.
		db = new DBConnection(context, KdRef.getDatabaseName() + ProductRef.userId).getWritableDatabase();
		Cursor c;
		switch(KdRef.getProduct()){
			case DTT:
				// Keeps only the lowest id for each mydatetime, so ids 5 and 9 sharing a time
				// leave just 5; the grouped query after it returns one row per timestamp, newest
				// first.
				db.execSQL("delete from resultdata where id not in (select min(id)from resultdata group by mydatetime)");
				c = db.query("resultdata",
						  null,
						  null,
						  null,
						  "mydatetime",
						  null,
						  "mydatetime DESC ");
				break;
			case CBT:
				// Here the heartrate column holds the CBT mode. A positive KdRfcType filters to
				// that mode; zero or negative, including the -1 onListItemClick leaves for other
				// products, selects rows whose heartrate is NULL.
				String selectStr = (ProductRef.KdRfcType > 0) ? String.format("%s = ?", "heartrate") : String.format("%s IS NULL", "heartrate");
				String[] validStr = (ProductRef.KdRfcType > 0) ? new String[1] : null;
				if (ProductRef.KdRfcType > 0) {
					// KdRfcType must be below the number of MODE constants or values() throws. For
					// the listed modes the bound value is the mode's ordinal, which equals
					// KdRfcType itself: 3 binds "3".
					switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
					case AMBIENT:
						validStr[0] = String.valueOf(KdRef.MODE.AMBIENT.ordinal());
						break;

					case FOREHEAD:
						validStr[0] = String.valueOf(KdRef.MODE.FOREHEAD.ordinal());
						break;
						
					case AXILLARY:
						validStr[0] = String.valueOf(KdRef.MODE.AXILLARY.ordinal());
						break;
						
					case LIQUID:
						validStr[0] = String.valueOf(KdRef.MODE.LIQUID.ordinal());
						break;
						
					case ANIMMAL:
						validStr[0] = String.valueOf(KdRef.MODE.ANIMMAL.ordinal());
					
						break;
						
					default:
						break;
					}
				}
				// Newest first with id as the tie-break, as in the default branch.
				c = db.query("resultdata",
						  null,
						  selectStr,
						  validStr,
						  null,
						  null,
						  "mydatetime DESC , id DESC");
				break;
			default:
				c = db.query("resultdata",
						  null,
						  null,
						  null,
						  null,
						  null,
						  "mydatetime DESC , id DESC");
				break;
		}
		

		resultData = new Vector<DataBank>();
		// Six slots: index 3 takes heartrate and index 5 temperature, filled only when temp is
		// true.
		int dataAry[] = new int[6];// id,systonic,diastonic,mode,ipd;
		String dTime[] = new String[2];// date,time
		String uid;
		while (c.moveToNext()) {
			dTime[0] = DBConnection.getDateTimeFormat(
					c.getString(c.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
			dTime[1] = DBConnection.getDateTimeFormat(
					c.getString(c.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);

			if (temp) {
				dataAry[3] = c.getInt(c.getColumnIndex("heartrate"));
				dataAry[5] = c.getInt(c.getColumnIndex("temperature"));

			}

			dataAry[0] = c.getInt(c.getColumnIndex("id"));
			dataAry[1] = c.getInt(c.getColumnIndex("systonic"));
			dataAry[2] = c.getInt(c.getColumnIndex("diastonic"));
			dataAry[4] = c.getInt(c.getColumnIndex("ipd"));
			uid = c.getString(c.getColumnIndex("uid"));
			if (temp) {
				resultData.add(new DataBank(dTime, dataAry, uid, DataBank.TYPE.KD_RFC));
			} else {
				resultData.add(new DataBank(dTime, dataAry, uid));
			}
			System.out.println(dTime[0] + dTime[1]);
		}
		// Cursor and database are closed before the adapter is built, since the adapter reads only
		// resultData.
		c.close();
		db.close();
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Reads the tapped record from the adapter installed by initData and copies it into
		// ProductRef's shared result fields; uidInDevice is reloaded from the stored User on every
		// click.
		DataBank data = (DataBank) ProductRef.resultDataAdpter.getItem(position);
		ProductRef.RESULT_ID = data.getId();
		ProductRef.Systolic = data.getSystonic();
		ProductRef.Diastolic = data.getDiastonic();
		ProductRef.uidInDevice =User.load(context, ProductRef.userId).getUserInfo();
		// Records flagged with ipd bit 0x80 pass empty date and time strings on, matching the
		// blank cells the adapter shows for them.
		if ((data.getIpd() & 0x80) == 0x80) {
			ProductRef.resultDate = "";
			ProductRef.resultTime = "";
		}else{
			ProductRef.resultDate = data.getDate();
			ProductRef.resultTime = data.getTime();
		}
		ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);
		ProductRef.INFO = data.getIpd();
		// Reset to -1 so other products leave no mode behind; for CBT it becomes the record's
		// heartrate, its mode, which the next initData then uses as its CBT filter.
		ProductRef.KdRfcType = -1;
		
		if(KdRef.getProduct().equals(KdRef.PRODUCT.CBT)){
			ProductRef.KdRfcType = data.getHeartrate();
			// The alarm check uses the mode's main reading, except ANIMMAL, which checks and
			// stores humidity; STANDARD never alarms, and any other display type leaves
			// AlarmBeep8s unchanged.
			switch (KdCbtTransfer.CBT_DISPLAY_TYPE.transKdRefModeToType(ProductRef.KdRfcType)) {
			case AXILLARY:
				ProductRef.AlarmBeep8s = KdFormatRFC.isAlarm(KdRef.MODE.AXILLARY, data.getSystonic()); // Alarm
				break;
			case LIQUID:
				ProductRef.AlarmBeep8s = KdFormatRFC.isAlarm(KdRef.MODE.LIQUID, data.getSystonic()); // Alarm
				break;
			case ANIMMAL:
				ProductRef.AlarmBeep8s = KdFormatRFC.isAlarm(KdRef.MODE.ANIMMAL, data.getHumidity()); // Alarm
				ProductRef.Humidity = data.getHumidity();
				break;

			case AMBIENT:
				ProductRef.AlarmBeep8s = KdFormatRFC.isAlarm(KdRef.MODE.AMBIENT, data.getSystonic()); // Alarm
				break;
			case STANDARD:
				ProductRef.AlarmBeep8s = false; // Alarm
				break;
			case FOREHEAD:
				ProductRef.AlarmBeep8s = KdFormatRFC.isAlarm(KdRef.MODE.FOREHEAD, data.getSystonic()); // Alarm
				break;
			default:
				break;
			}
			
			// negative readings are not spoken
			if((ProductRef.Scale) && (data.getSystonic() < 0)){
				
			}else if((!ProductRef.Scale) && (data.getDiastonic() < 0)){
				
			}else{
				// Reached only when the value chosen by Scale, the same one the list displays, is
				// zero or above; a RemoteException is printed and the copied fields stay set.
				try {
					((EvvaVikActivity) context).resultSpeaker(STATUS.VOICE_RESULT_AGO);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}else{
			// Other products always speak the result, with no check for negative values.
			try {
				((EvvaVikActivity) context).resultSpeaker(STATUS.VOICE_RESULT_AGO);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Adapter over the full history; row views are cached in a ViewHolder reused across records,
	 * so every per-record setting is applied again in getView.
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
			
			// A recycled row may have shown an ANIMMAL record, so the number is made visible again
			// and the humidity image hidden before the product switch runs; imageViewHumidity
			// stays null until the holder first binds an ANIMMAL row, hence the null check.
			holder.textViewResult.setVisibility(View.VISIBLE);
			if (holder.imageViewHumidity != null)
				holder.imageViewHumidity.setVisibility(View.GONE);
			// DTT and other products show tenths (372 as 37.2), BBT hundredths (3698 as 36.98).
			switch(KdRef.getProduct()){
				case DTT:
					if (ProductRef.Scale) {
						holder.textViewResult.setText(String.format("%4.1f", (double)currentData.getSystonic() / 10));
					} else {
						holder.textViewResult.setText(String.format("%4.1f", (double)currentData.getDiastonic() / 10));
					}
				break;
				case BBT:
					if (ProductRef.Scale) {
						holder.textViewResult.setText(String.format("%5.2f", (double)currentData.getSystonic() / 100));
					} else {
						holder.textViewResult.setText(String.format("%5.2f", (double)currentData.getDiastonic() / 100));
					}
				break;
				case CBT:
					// For CBT, heartrate holds the mode ordinal and must be a valid MODE index;
					// ANIMMAL rows replace the number with a humidity icon picked by
					// KdRef.getHumidityDrawableRes.
					switch(KdRef.MODE.values()[currentData.getHeartrate()]){
					case ANIMMAL:
						holder.textViewResult.setVisibility(View.GONE);
						holder.imageViewHumidity = (ImageView)view.findViewById(R.id.imageViewHumidity);
						holder.imageViewHumidity.setImageResource(KdRef.getHumidityDrawableRes(currentData.getHumidity()));
						holder.imageViewHumidity.setVisibility(View.VISIBLE);
					break;
					default:
						if (ProductRef.Scale) {
							holder.textViewResult.setText(String.format("%4.1f", (double)currentData.getSystonic() / 10));
						} else {
							holder.textViewResult.setText(String.format("%4.1f", (double)currentData.getDiastonic() / 10));
						}
					break;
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
			
			
			// The shared row layout's checkbox has no role in this list.
			holder.select.setVisibility(View.INVISIBLE);
			
			
			// ipd bit 0x80: record without a valid date and time
			if((currentData.getIpd() & 0x80) != 0x80 ){
				holder.dataDate.setText(currentData.getDate());
				holder.dataTime.setText(currentData.getTime());
			}else{
				// Cleared rather than skipped so a recycled row does not keep another record's
				// date.
				holder.dataDate.setText("");
				holder.dataTime.setText("");
			}

			// Even positions use history_bg1 and odd ones history_bg2.
			if ((position % 2) == 0) {
				holder.background.setBackgroundDrawable(holder.dr1);
			} else {
				holder.background.setBackgroundDrawable(holder.dr2);
			}

			// ipd bit 4: sent by SMS, bit 2: sent by e-mail
			if ((currentData.getIpd() & 4) == 4) {
				// Each icon is set in both branches so a recycled row never keeps the previous
				// record's state.
				holder.SMS.setVisibility(View.VISIBLE);
			} else {
				holder.SMS.setVisibility(View.INVISIBLE);
			}
			if ((currentData.getIpd() & 2) == 2) {
				holder.Email.setVisibility(View.VISIBLE);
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
			ImageView imageViewHumidity;
		}

	}
}
