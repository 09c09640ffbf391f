/*
 * Reads every row of the user's KP database into DataBank records, newest first, and lists them
 * through an adapter kept in ProductRef.resultDataAdpter. Each row shows systolic, diastolic,
 * pulse and temperature, converted to the units ProductRef.is_mmHg and ProductRef.Scale pick, with
 * date, time and an alternating background. A tap toggles the row's box and stores the tick in
 * ProductRef.isSelected under the row's position, and getView reads that map back, so ticks
 * survive row recycling.
 */
package evvavik.ui.delete;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kp.KpFunc;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

/**
 * Delete page for KP results: every row of the user's KP database (the one DeleteTask deletes
 * from) is loaded into a checkable list of pressure, pulse and temperature.
 */
public class KpDelete extends DeletePage {

	public KpDelete(ListActivity context) {
		super(context);
	}

	@Override
	public void initData() {
		// The KP prefix plus the user id, so each user id opens a different database.
		dbCreater = new DBConnection(context, "result_data_db_" + ProductRef.userId);
		db = dbCreater.getReadableDatabase();

		// Newest timestamp first, the higher id first on equal timestamps; these positions are the
		// keys of the ticks.
		Cursor cur = db.query("resultdata", null, null, null, null, null, "mydatetime DESC , id DESC");
		resultData = new Vector<DataBank>();

		// Seven slots in this order: id, systonic, diastonic, heartrate, ipd, temperature and
		// haveTemperature.
		int[] data = new int[ 7 ];
		String[] date = new String[ 2 ];

		while (cur.moveToNext()) {
			date[0] = DBConnection.getDateTimeFormat(cur.getString(cur.getColumnIndex("mydatetime")),
					ProductRef.DATE_FORMAT);
			date[1] = DBConnection.getDateTimeFormat(cur.getString(cur.getColumnIndex("mydatetime")),
					ProductRef.TIME_FORMAT);
			data[ 0 ] = cur.getInt(cur.getColumnIndex("id"));
			data[ 1 ] = cur.getInt(cur.getColumnIndex("systonic"));
			data[ 2 ] = cur.getInt(cur.getColumnIndex("diastonic"));
			data[ 3 ] = cur.getInt(cur.getColumnIndex("heartrate"));
			data[ 4 ] = cur.getInt(cur.getColumnIndex("ipd"));
			data[ 5 ] = cur.getInt(cur.getColumnIndex("temperature"));
			data[ 6 ] = cur.getInt(cur.getColumnIndex("haveTemperature"));

			resultData.add(new DataBank(date, data, DataBank.TYPE.DEFAULT));
		}

		// All rows are copied into resultData first, so the adapter needs no open database.
		cur.close();
		db.close();

		// list 的adapter
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	@Override
	public void onListItemClick(ListView listView, View v, int pos, long id) {

		ListAdapter.ViewHolder holder = (ListAdapter.ViewHolder) v.getTag();
		holder.select.toggle();
		ProductRef.isSelected.put(pos, holder.select.isChecked());	// 更改儲存的資料
		// checkSelectAll runs only when the page sits in an EvvaVikActivity; in any other host the
		// tick is still stored.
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

			ViewHolder holder = null;
			DataBank rs = data.get(pos);

			// A new view is inflated and its children looked up once; a recycled view brings its
			// ViewHolder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_del_kp, null);
				holder.dataSysotonic = (TextView) convertView.findViewById(R.id.textViewSys);
				holder.dataDiasotonic = (TextView) convertView.findViewById(R.id.textViewDia);
				holder.dataHeartrate = (TextView) convertView.findViewById(R.id.textViewPulse);
				holder.dataTemp = (TextView) convertView.findViewById(R.id.textViewScale);
				holder.dataDate = (TextView) convertView.findViewById(R.id.textViewDate);
				holder.dataTime = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.background = (LinearLayout) convertView.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				// This layout's box is checkBoxSelect, and it has no SMS or email icons to hide.
				holder.select = (CheckBox) convertView.findViewById(R.id.checkBoxSelect);

				// The four number cells use the list text size; date and time take 80% of the
				// title size.
				holder.dataSysotonic.setTextSize(ProductRef.listTeatSize);
				holder.dataDiasotonic.setTextSize(ProductRef.listTeatSize);
				holder.dataHeartrate.setTextSize(ProductRef.listTeatSize);
				holder.dataTemp.setTextSize(ProductRef.listTeatSize);
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize * 0.8));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Pressures are stored in mmHg and shown in kPa (mmHg / 7.5) when is_mmHg is off, as
			// on the history page; the pulse is then left out there too.
			if (ProductRef.is_mmHg) {
				// Values shown as stored, e.g. 120, 80 and 72.
				holder.dataSysotonic.setText("" + rs.getSystonic());
				holder.dataDiasotonic.setText("" + rs.getDiastonic());
				holder.dataHeartrate.setText("" + rs.getHeartrate());
			} else {
				// E.g. 120 mmHg gives 120 / 7.5 = 16.0, shown as 16.0, and 95 gives 12.67, shown
				// as 12.7.
				holder.dataSysotonic.setText(String.format("%3.1f", (float) (rs.getSystonic() / 7.5)));
				holder.dataDiasotonic.setText(String.format("%3.1f", (float) (rs.getDiastonic() / 7.5)));
				holder.dataHeartrate.setText("");
			}

			// The temperature is stored in ℉ and shown in ℃ when Scale is set; rows measured
			// without one show nothing.
			if (rs.getHaveTempBoolean()) {
				// Both branches print a whole number with %d.
				if (ProductRef.Scale)
					holder.dataTemp.setText(String.format("%d", KpFunc.TempF2C(rs.getTemp())));
				else
					holder.dataTemp.setText(String.format("%d", rs.getTemp()));
			} else
				holder.dataTemp.setText("");

			// Set on each bind, so every number cell is right-aligned and vertically centred.
			holder.dataSysotonic.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.dataDiasotonic.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.dataHeartrate.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.dataTemp.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.dataDate.setText(rs.getDate());
			holder.dataTime.setText(rs.getTime());

			// Even positions take history_bg1 and odd ones history_bg2, so a recycled view is
			// repainted for its new position.
			if (pos % 2 == 0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);

			// 判斷是否被選取
			holder.select.setChecked(ProductRef.isSelected.get(pos));

			return convertView;
		}

		public class ViewHolder {
			// 選擇框
			CheckBox select;
			TextView dataSysotonic;
			TextView dataDiasotonic;
			TextView dataHeartrate;
			TextView dataTemp;
			// 日期
			TextView dataDate;
			// 時間
			TextView dataTime;
			// 背景
			LinearLayout background;

			Drawable dr1;
			Drawable dr2;
		}
	}
}
