/*
 * Loads every row of the user's KD bath database, newest first, into DataBank records and lists
 * them through an adapter kept in ProductRef.resultDataAdpter, whose rows are drawn by the bath
 * history adapter. A tap toggles the tapped row's box and stores the tick in ProductRef.isSelected
 * under the row's list position.
 */
package evvavik.ui.delete;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Vector;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;
import evvavik.ui.history.KdNfcBathHistory;

/**
 * Delete page for the KD NFC bath thermometer: the user's bath records (low, high and real-time
 * temperature) in a checkable list, drawn by the bath history rows.
 */
public class KdNfcBathDelete extends DeletePage {

	public KdNfcBathDelete(ListActivity context) {
		super(context);
	}

	@Override
	public void initData() {
		// The database name is the KD one with the user id appended, so each user id opens a
		// different database.
		dbCreater = new DBConnection(context, KdRef.getDatabaseName() + ProductRef.userId);
		db = dbCreater.getReadableDatabase();
		// Newest timestamp first, and the higher id first on equal timestamps; the positions in
		// this order are the keys of the ticks.
		Cursor cur = db.query("resultdata", null, null, null, null, null, "mydatetime DESC , id DESC");

		resultData = new Vector<DataBank>();
		int[] data = new int[ 5 ];
		String[] date = new String[ 2 ];
		while (cur.moveToNext()) {
			date[0] = DBConnection.getDateTimeFormat(cur.getString(cur.getColumnIndex("mydatetime")),
					ProductRef.DATE_FORMAT);
			date[1] = DBConnection.getDateTimeFormat(cur.getString(cur.getColumnIndex("mydatetime")),
					ProductRef.TIME_FORMAT);
			// Slot 0 holds the row id, slots 1 to 3 the low, high and real-time temperature, slot
			// 4 ipd.
			data[ 0 ] = cur.getInt(cur.getColumnIndex("id"));
			data[ 1 ] = cur.getInt(cur.getColumnIndex(KdRef.LowTemperture));
			data[ 2 ] = cur.getInt(cur.getColumnIndex(KdRef.HighTemperture));
			data[ 3 ] = cur.getInt(cur.getColumnIndex(KdRef.RealTemperture));
			data[ 4 ] = cur.getInt(cur.getColumnIndex("ipd"));
			resultData.add(new DataBank(date, data, DataBank.TYPE.DEFAULT));
		}
		// Every row is already in resultData, so the cursor and database can close before the
		// adapter is built.
		cur.close();
		db.close();

		// list 的adapter
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	@Override
	public void onListItemClick(ListView listView, View v, int pos, long id) {
		// The cast holds because ListAdapter passes getView to KdNfcBathHistory.ListAdapter, so
		// each row's tag is that adapter's ViewHolder.
		KdNfcBathHistory.ListAdapter.ViewHolder holder = (KdNfcBathHistory.ListAdapter.ViewHolder) v.getTag();
		holder.select.toggle();
		ProductRef.isSelected.put(pos, holder.select.isChecked());	// 更改儲存的資料
		if (context instanceof EvvaVikActivity)
			((EvvaVikActivity) context).checkSelectAll();
	}

	public static class ListAdapter extends DeleteAdaper {

		private KdNfcBathHistory.ListAdapter rows;

		public ListAdapter(Context context, Vector<DataBank> data) {
			super(context, data);
			// The history adapter is built on the same vector, so both adapters see the same
			// records at the same positions.
			rows = new KdNfcBathHistory.ListAdapter(context, data, true);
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
			return rows.getView(pos, convertView, parent);
		}
	}
}
