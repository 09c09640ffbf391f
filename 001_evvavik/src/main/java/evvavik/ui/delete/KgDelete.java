/*
 * Reads every row of the user's glucose database into DataBank records, newest first, and lists
 * them with a check box each through an adapter kept in ProductRef.resultDataAdpter. Each row
 * shows the text KgHistory.glucoseText builds from the record, with its date and time on an
 * alternating background. A tap toggles the row's box and stores the tick in ProductRef.isSelected
 * under the row's position, and getView reads the same map back, so ticks survive row recycling
 * while scrolling.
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
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;
import evvavik.ui.history.KgHistory;

/**
 * Delete page for KG results: the user's glucose records in a checkable list. The database is the
 * one DeleteTask removes the ticked rows from.
 */
public class KgDelete extends DeletePage {

	public KgDelete(ListActivity context) {
		super(context);
	}

	@Override
	public void initData() {
		// The KG prefix plus the user id, so each user id opens a different database.
		db = new DBConnection(context, "kg_result_data_db_" + ProductRef.userId).getReadableDatabase();
		// Newest timestamp first, the higher id first on equal timestamps; these positions are the
		// keys of the ticks.
		Cursor cur = db.query("resultdata", null, null, null, null, null, "mydatetime DESC , id DESC");

		resultData = new Vector<DataBank>();
		int[] data = new int[5];// id,systonic,diastonic,acpc,ipd
		String[] date = new String[2];
		while (cur.moveToNext()) {
			date[0] = DBConnection.getDateTimeFormat(cur.getString(cur.getColumnIndex("mydatetime")),
					ProductRef.DATE_FORMAT);
			date[1] = DBConnection.getDateTimeFormat(cur.getString(cur.getColumnIndex("mydatetime")),
					ProductRef.TIME_FORMAT);
			// Slot 0 holds the row id, slots 1 to 3 the systonic, diastonic and heartrate columns,
			// slot 4 ipd.
			data[0] = cur.getInt(cur.getColumnIndex("id"));
			data[1] = cur.getInt(cur.getColumnIndex("systonic"));
			data[2] = cur.getInt(cur.getColumnIndex("diastonic"));
			data[3] = cur.getInt(cur.getColumnIndex("heartrate"));
			data[4] = cur.getInt(cur.getColumnIndex("ipd"));
			resultData.add(new DataBank(date, data, DataBank.TYPE.DEFAULT));
		}
		// All rows are copied into resultData first, so the adapter needs no open database.
		cur.close();
		db.close();

		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	@Override
	public void onListItemClick(ListView listView, View v, int pos, long id) {
		ListAdapter.ViewHolder holder = (ListAdapter.ViewHolder) v.getTag();
		holder.select.toggle();
		// The box is toggled first so the stored flag matches what is shown.
		ProductRef.isSelected.put(pos, holder.select.isChecked());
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
			ViewHolder holder;
			DataBank rs = data.get(pos);
			// A new view is inflated and its children looked up once; a recycled view brings its
			// ViewHolder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_kg, null);
				holder.textViewResult = (TextView) convertView.findViewById(R.id.textViewSys);
				// The delete title has no AC/PC column.
				convertView.findViewById(R.id.textViewPulse).setVisibility(View.GONE);
				holder.dataDate = (TextView) convertView.findViewById(R.id.textViewDate);
				holder.dataTime = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.background = (LinearLayout) convertView.findViewById(R.id.itemList);
				// Each holder loads its own copies of the two row backgrounds.
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				holder.select = (CheckBox) convertView.findViewById(R.id.checkBoxAll);
				holder.SMS = (ImageView) convertView.findViewById(R.id.imageViewSMS);
				holder.Email = (ImageView) convertView.findViewById(R.id.imageViewEmail);
				// The result uses the list text size; date and time take 80% of the title size.
				holder.textViewResult.setTextSize(ProductRef.listTeatSize);
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textViewResult.setText(KgHistory.glucoseText(rs));
			holder.dataDate.setText(rs.getDate());
			holder.dataTime.setText(rs.getTime());

			// Even positions take history_bg1 and odd ones history_bg2, so a recycled view is
			// repainted for its new position.
			if (pos % 2 == 0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);

			// A position never ticked reads as false from the SparseBooleanArray, so an untouched
			// row shows an empty box.
			holder.select.setChecked(ProductRef.isSelected.get(pos));
			// The icons are made invisible, not gone, so they keep their space in the row.
			holder.SMS.setVisibility(View.INVISIBLE);
			holder.Email.setVisibility(View.INVISIBLE);
			return convertView;
		}

		public class ViewHolder {
			CheckBox select;
			TextView textViewResult;
			TextView dataDate;
			TextView dataTime;
			LinearLayout background;
			Drawable dr1;
			Drawable dr2;
			ImageView Email;
			ImageView SMS;
		}
	}
}
