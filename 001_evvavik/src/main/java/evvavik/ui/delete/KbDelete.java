/*
 * Delete page for KB history. initData loads every row of the user's kb result table, newest
 * first, into DataBank objects and publishes a ListAdapter through ProductRef.resultDataAdpter,
 * where DeleteTask later reads it. Tapping a row flips its checkbox and records the state in
 * ProductRef.isSelected under the row position, which both getView and DeleteTask consult. The
 * adapter fills two value columns chosen by ProductRef.bmi_history_switch, plus date, time and
 * alternating row backgrounds.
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
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;

public class KbDelete extends DeletePage {
	
	public KbDelete(ListActivity context) {
		super(context);
	}
	
	@Override
	public void initData() {
		// The user id comes from shared preferences, defaulting to 0, while DeleteTask builds the
		// same name from ProductRef.userId, so both must agree for deletes to reach these rows.
		dbCreater = new DBConnection(context, "kb_result_data_db_" + SharedPrefsUtil.getValue(context, "userid", 0));
		db = dbCreater.getReadableDatabase();
		
		// Sorted by date-time descending, with id descending breaking ties, so position 0 is the
		// newest record; these positions are what isSelected is keyed by.
		Cursor cur = db.query("resultdata", null, null, null, null, null, "mydatetime DESC , ID DESC");
		resultData = new Vector<DataBank>();

		// Both arrays are refilled for each row before being passed to a new DataBank; date holds
		// the formatted date and then the time, both taken from the same mydatetime column.
		double[] data = new double[ 10 ];
		String[] date = new String[ 2 ];

		while (cur.moveToNext()) {
			date[0] = DBConnection.getDateTimeFormat(cur.getString(cur.getColumnIndex("mydatetime")),
					ProductRef.DATE_FORMAT);
			date[1] = DBConnection.getDateTimeFormat(cur.getString(cur.getColumnIndex("mydatetime")),
					ProductRef.TIME_FORMAT);
			data[ 0 ] = cur.getDouble( cur.getColumnIndex("id") );
			data[ 1 ] = cur.getDouble( cur.getColumnIndex("year") );
			data[ 2 ] = cur.getDouble( cur.getColumnIndex("month") );
			data[ 3 ] = cur.getDouble( cur.getColumnIndex("day") );
			data[ 4 ] = cur.getDouble( cur.getColumnIndex("hour") );
			data[ 5 ] = cur.getDouble( cur.getColumnIndex("minute") );
			data[ 6 ] = cur.getDouble( cur.getColumnIndex("second") );
			data[ 7 ] = cur.getDouble( cur.getColumnIndex("systonic") );
			data[ 8 ] = cur.getDouble( cur.getColumnIndex("diastonic") );
			data[ 9 ] = cur.getDouble( cur.getColumnIndex("ipd") );

			resultData.add( new DataBank( date, data, true ) );
		}

		// The connection is closed once the rows are in memory; the adapter works only from
		// resultData.
		cur.close();
		db.close();

		// list 的adapter
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		// Stored globally so DeleteTask reaches the same adapter whose positions match isSelected.
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	@Override
	public void onListItemClick(ListView listView, View v, int pos, long id) {

		// 取得
		ListAdapter.ViewHolder holder = (ListAdapter.ViewHolder) v.getTag();
		// The tag was set by getView, so v must be a row built by this adapter; the new state is
		// stored by position, and only an EvvaVikActivity is asked to recheck its select-all
		// state.
		holder.select.toggle();	// 改變顯示內容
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
			// The position doubles as the item id; DeleteTask deletes by DataBank.getId instead.
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			// general ListView optimization code
			ViewHolder holder = null;
			DataBank rs = data.get(pos);

			// A new row inflates the layout and caches its views and both background drawables in
			// a ViewHolder tag; recycled rows reuse that holder and only get new content below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_del_kb, null);
				holder.dataSysotonic = (TextView) convertView.findViewById(R.id.textViewSys);
				holder.dataDiasotonic = (TextView) convertView.findViewById(R.id.textViewDia);
				holder.dataDate = (TextView) convertView.findViewById(R.id.textViewDate);
				holder.dataTime = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.background = (LinearLayout) convertView.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				holder.select = (CheckBox) convertView.findViewById(R.id.checkBoxSelect);

				holder.dataSysotonic.setTextSize(ProductRef.listTeatSize);
				holder.dataDiasotonic.setTextSize(ProductRef.listTeatSize);
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize * 0.8));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Mode 0 shows weight and BMI, 1 fat and visceral fat, 2 bone and water, 3 muscle and
			// BMR. A stored 0 prints ***, and other values are tenths, so 215 reads 21.5. Weight
			// and bone pass through ProductRef.getWeight first, and BMR uses %4d after dividing,
			// so 15234 prints 1523.
			switch (ProductRef.bmi_history_switch) {
			case 0:
				holder.dataSysotonic.setText(String.format("%4.1f", (float) (ProductRef.getWeight(rs.getWeight()) / 10.0)));
				if (rs.getBmi() == 0)
					holder.dataDiasotonic.setText("***");
				else
					holder.dataDiasotonic.setText(String.format("%4.1f", (float) (rs.getBmi() / 10.0)));
				break;
			case 1:
				if (rs.getFat() == 0)
					holder.dataSysotonic.setText("***");
				else
					holder.dataSysotonic.setText(String.format("%4.1f", (float) (rs.getFat() / 10.0)));
				if (rs.getVisfat() == 0)
					holder.dataDiasotonic.setText("***");
				else
					holder.dataDiasotonic.setText(String.format("%4.1f", (float) (rs.getVisfat() / 10.0)));
				break;
			case 2:
				if (rs.getBone() == 0.0)
					holder.dataSysotonic.setText("***");
				else
					holder.dataSysotonic.setText(String.format("%4.1f", (float) (ProductRef.getWeight(rs.getBone()) / 10.0)));
				if (rs.getWater() == 0)
					holder.dataDiasotonic.setText("***");
				else
					holder.dataDiasotonic.setText(String.format("%4.1f", (float) (rs.getWater() / 10.0)));
				break;
			case 3:
				if (rs.getMuscle() == 0)
					holder.dataSysotonic.setText("***");
				else
					holder.dataSysotonic.setText(String.format("%4.1f", (float) (rs.getMuscle() / 10.0)));
				if (rs.getBmr() == 0)
					holder.dataDiasotonic.setText("***");
				else
					holder.dataDiasotonic.setText(String.format("%4d", (int) (rs.getBmr() / 10.0)));
				break;
			default:
				break;
			}

			holder.dataSysotonic.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.dataDiasotonic.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.dataDate.setText(rs.getDate());
			holder.dataTime.setText(rs.getTime());

			// Even positions use the first background and odd ones the second; the checkbox is
			// then set from isSelected on every call, because a recycled view may still show
			// another position's check.
			if (pos % 2 == 0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);

			// 判斷是否被選取
			holder.select.setChecked(ProductRef.isSelected.get(pos));

			return convertView;
		}

		/**
		 * Created once per inflated row and kept in its tag; onListItemClick reads select from it.
		 */
		public class ViewHolder {
			// 選擇框
			CheckBox select;
			// 第一項結果
			TextView dataSysotonic;
			// 第二項結果
			TextView dataDiasotonic;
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
