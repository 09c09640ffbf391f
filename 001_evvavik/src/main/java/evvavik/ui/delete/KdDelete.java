/*
 * Delete page for KD history. initData reads the result rows of the KD database for the current
 * user, newest first, wraps each in a DataBank and publishes a ListAdapter in
 * ProductRef.resultDataAdpter for DeleteTask. For a CBT product running under a package whose name
 * lacks CBT, rows are filtered by the heartrate column, which is compared with mode ordinals, and
 * loaded as KD_RFC records. Row taps flip the checkbox and store the state in
 * ProductRef.isSelected by position. getView formats the reading by product and mode, shows a
 * humidity image for one mode, and blanks date and time when bit 0x80 of ipd is set.
 */
package evvavik.ui.delete;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

public class KdDelete extends DeletePage {
	
	public KdDelete(ListActivity context) {
		super(context);
	}
	
	@Override
	public void initData() {
		// The name matches the KD case in DeleteTask, so deletes there reach the rows listed here.
		db = new DBConnection(context, KdRef.getDatabaseName() + ProductRef.userId).getReadableDatabase();
		
		resultData = new Vector<DataBank>( );
		Cursor cur = null;
		
		// 判斷是否為 RFC 產品
		boolean rfc = KdRef.getProduct() == KdRef.PRODUCT.CBT && !context.getPackageName().contains("CBT") ? true : false;
		
		// rfc is true only for a CBT product whose package name lacks CBT; then rows are filtered
		// by heartrate, and otherwise every row is read.
		if(rfc){
			// A positive KdRfcType selects rows whose heartrate equals that mode's ordinal; zero
			// or less selects rows whose heartrate is NULL and passes no arguments.
			String select = ProductRef.KdRfcType > 0 ? String.format( "%s = ?", "heartrate" ) : String.format( "%s IS NULL", "heartrate" );
			String[] args = ProductRef.KdRfcType > 0 ? new String[ 1 ] : null;
			if ( ProductRef.KdRfcType > 0 ) {
				// Each listed mode writes its own ordinal, which is KdRfcType itself, so a
				// KdRfcType equal to FOREHEAD's ordinal puts that number, as a string, into args.
				switch ( KdRef.MODE.values()[ProductRef.KdRfcType] ) {
				case AMBIENT:
					args[0] = String.valueOf( KdRef.MODE.AMBIENT.ordinal( ) );
					break;
				case ANIMMAL:
					args[0] = String.valueOf( KdRef.MODE.ANIMMAL.ordinal( ) );
					break;
				case AXILLARY:
					args[0] = String.valueOf( KdRef.MODE.AXILLARY.ordinal( ) );
					break;
				case FOREHEAD:
					args[0] = String.valueOf( KdRef.MODE.FOREHEAD.ordinal( ) );
					break;
				case LIQUID:
					args[0] = String.valueOf( KdRef.MODE.LIQUID.ordinal( ) );
					break;
				default:
					break;
				}
			}
			cur = db.query("resultdata", null, select, args, null, null, "mydatetime DESC , id DESC");
		}else
			cur = db.query("resultdata", null, null, null, null, null, "mydatetime DESC , ID DESC");
		
		// Index 0 holds id, 1 systonic, 2 diastonic, 3 heartrate, 4 ipd and 5 temperature. Outside
		// rfc, indexes 3 and 5 are never written and stay 0. This array and the date pair are
		// refilled for each row.
		int[] data = new int[ 6 ];
		String[] date = new String[ 2 ];

		while (cur.moveToNext()) {
			if(rfc){
				// A NULL heartrate becomes -1, the marker getView checks to format the reading
				// without a mode.
				data[3] = cur.isNull(cur.getColumnIndex("heartrate")) ? -1 : cur.getInt(cur.getColumnIndex("heartrate"));
				data[5] = cur.getInt(cur.getColumnIndex("temperature"));
			}
			date[0] = DBConnection.getDateTimeFormat(cur.getString(cur.getColumnIndex("mydatetime")),
					ProductRef.DATE_FORMAT);
			date[1] = DBConnection.getDateTimeFormat(cur.getString(cur.getColumnIndex("mydatetime")),
					ProductRef.TIME_FORMAT);
			data[ 0 ] = cur.getInt(cur.getColumnIndex("id"));
			data[ 1 ] = cur.getInt(cur.getColumnIndex("systonic"));
			data[ 2 ] = cur.getInt(cur.getColumnIndex("diastonic"));
			data[ 4 ] = cur.getInt(cur.getColumnIndex("ipd"));
			
			// The record type follows the same rfc flag that chose the query.
			if(rfc)
				resultData.add(new DataBank(date, data, DataBank.TYPE.KD_RFC) );
			else
				resultData.add(new DataBank(date, data, DataBank.TYPE.DEFAULT) );
		}

		cur.close();
		db.close();

		// list 的adapter
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		// The adapter is published globally so DeleteTask deletes by the same positions the user
		// ticked.
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	@Override
	public void onListItemClick(ListView listView, View v, int pos, long id) {

		// 取得
		ListAdapter.ViewHolder holder = (ListAdapter.ViewHolder) v.getTag();
		// Toggles the checkbox cached in the row's tag, then saves the state by position so
		// getView and DeleteTask see it.
		holder.select.toggle();
		ProductRef.isSelected.put(pos, holder.select.isChecked());	// 更改儲存的資料
		if (context instanceof EvvaVikActivity)
			((EvvaVikActivity) context).checkSelectAll();
	}
	
	public static class ListAdapter extends DeleteAdaper {

		private LayoutInflater mInflater;

		public ListAdapter(Context context, Vector<DataBank> data) {
			super(context, data);

			mInflater = LayoutInflater.from(context);
			this.data = data;
		}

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

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			// general ListView optimization code
			ViewHolder holder = null;
			
			// 資料
			DataBank rs = data.get(pos);

			if (convertView == null) {
				holder = new ViewHolder();
				// Reuses the KI delete row layout, whose checkbox has the id checkBoxAll.
				convertView = mInflater.inflate(R.layout.list_item_del_ki, null);
				
				// 結果 ep:36.6or100
				holder.textViewResult = (TextView) convertView.findViewById(R.id.textViewSys);

				// 日期
				holder.dataDate = (TextView) convertView.findViewById(R.id.textViewDate);

				// 時間
				holder.dataTime = (TextView) convertView.findViewById(R.id.textViewTime);

				// 背景
				holder.background = (LinearLayout) convertView.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);

				// 選擇
				holder.select = (CheckBox) convertView.findViewById(R.id.checkBoxAll);

				holder.SMS = (ImageView) convertView.findViewById(R.id.imageViewSMS);
				holder.Email = (ImageView) convertView.findViewById(R.id.imageViewEmail);

				holder.textViewResult.setTextSize(ProductRef.listTeatSize);
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize * 0.8));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Reset first because a recycled row may have hidden the text and shown the humidity
			// image for an ANIMMAL record.
			holder.textViewResult.setVisibility(View.VISIBLE);
			// The image view is looked up only in the ANIMMAL branch, so it stays null until such
			// a row has used this view.
			if (holder.imageViewHumidity != null)
				holder.imageViewHumidity.setVisibility(View.GONE);
			// In every branch ProductRef.Scale picks whether the systonic or the diastonic value
			// is shown.
			switch (KdRef.getProduct()) {
			case CBT:
				// -1 means heartrate was NULL; values are tenths, so 366 prints 36.6.
				if (rs.getHeartrate() == -1) {
						if(ProductRef.Scale)
							holder.textViewResult.setText(String.format("%4.1f", (double) (rs.getSystonic()) / 10.0));
						else
							holder.textViewResult.setText(String.format("%4.1f", (double) (rs.getDiastonic()) / 10.0));
					} else
						switch(KdRef.MODE.values()[rs.getHeartrate()]) {
						case ANIMMAL:
							holder.textViewResult.setVisibility(View.GONE);
							holder.imageViewHumidity = (ImageView) convertView.findViewById(R.id.imageViewHumidity);
							holder.imageViewHumidity.setImageResource(KdRef.getHumidityDrawableRes(rs.getHumidity()));
							holder.imageViewHumidity.setVisibility(View.VISIBLE);
							break;
						default:	// LIQUID, AXILLARY, FOREHEAD, AMBIENT
								if(ProductRef.Scale)
									holder.textViewResult.setText(String.format("%4.1f", (double) (rs.getSystonic()) / 10.0));
								else
									holder.textViewResult.setText(String.format("%4.1f", (double) (rs.getDiastonic()) / 10.0));
							break;
						}
					
				break;
			// BBT stores hundredths and prints two decimals, so 3665 shows 36.65.
			case BBT:
				if(ProductRef.Scale)
					holder.textViewResult.setText(String.format("%5.2f", (double) (rs.getSystonic()) / 100.0));
				else
					holder.textViewResult.setText(String.format("%5.2f", (double) (rs.getDiastonic()) / 100.0));
				break;
			default:
				if(ProductRef.Scale)
					holder.textViewResult.setText(String.format("%4.1f", (double) (rs.getSystonic()) / 10.0));
				else
					holder.textViewResult.setText(String.format("%4.1f", (double) (rs.getDiastonic()) / 10.0));
				break;
			}

			// ipd 的 0x80 位元有設定時，時間及日期設為空字串
			if ((rs.getIpd() & 0x80) == 128) {
				// 0x80 equals 128, so any ipd with that bit set, such as 0x81, clears both texts.
				holder.dataDate.setText("");
				holder.dataTime.setText("");
			} else {
				holder.dataDate.setText(rs.getDate());
				holder.dataTime.setText(rs.getTime());
			}

			// 背景
			if (pos % 2 == 0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);

			// 判斷是否被選取
			holder.select.setChecked(ProductRef.isSelected.get(pos));
			
			// 隱藏 SMS 與 Email 圖示
			holder.SMS.setVisibility(View.INVISIBLE);
			// INVISIBLE rather than GONE keeps the icons' space in the row layout; the checkbox
			// was synced with isSelected just before, since recycled views carry old state.
			holder.Email.setVisibility(View.INVISIBLE);
			
			return convertView;
		}

		/**
		 * Created once per inflated row and kept in its tag; onListItemClick reads select from it
		 * to toggle the row.
		 */
		public class ViewHolder {
			// 選擇框
			CheckBox select;
			// 結果 ep:36.6or100
			TextView textViewResult;
			// 濕度圖像
			ImageView imageViewHumidity;
			// 結果 level
			ImageView dataGrade;
			// 日期
			TextView dataDate;
			// 時間
			TextView dataTime;
			// 背景
			LinearLayout background;
			Drawable dr1;
			Drawable dr2;
			// Email
			ImageView Email;
			// SMS
			ImageView SMS;
		}
	}
}
