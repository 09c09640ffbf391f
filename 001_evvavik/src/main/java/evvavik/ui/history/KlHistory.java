package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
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

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.DBConnection4Lock;
import evvavik.pub.DataBank;
import evvavik.pub.POP;

/**
 * Key lock (KL) history: the keys whose password was set on this phone, newest first, with the
 * name the user gave each one (its serial while unnamed) and the time it was stored. A tap opens
 * the key's rename dialog. The same page stands in the filter slot: keys are not filtered by date.
 */
public class KlHistory extends HistoryPage {

	/**
	 * The lock keys' database, as ReadMemory, ST_15693 and DataEdit open it.
	 */
	public static final String DB_NAME = "result_data_db_key";

	public KlHistory(ListActivity context) {
		super(context);
	}

	@Override
	public void initData() {
		db = new DBConnection4Lock(context, DB_NAME).getReadableDatabase();
		Cursor c = db.query("resultdata", null, null, null, null, null, "mydatetime DESC , id DESC");

		resultData = new Vector<DataBank>();
		while (c.moveToNext()) {
			String serial = c.getString(c.getColumnIndex("ksySN"));
			String name = c.getString(c.getColumnIndex("name"));
			DataBank data = new DataBank(new String[]{name, serial, null},
					c.getInt(c.getColumnIndex("id")), c.getInt(c.getColumnIndex("ipd")));
			String time = c.getString(c.getColumnIndex("mydatetime"));
			if (time != null) {
				data.setDate(DBConnection.getDateTimeFormat(time, ProductRef.DATE_FORMAT));
				data.setTime(DBConnection.getDateTimeFormat(time, ProductRef.TIME_FORMAT));
			}
			resultData.add(data);
		}
		c.close();
		db.close();

		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	/**
	 * The rename dialog works on ProductRef.key_serial; it shows resultDate as its title, edits
	 * resultTime as the name and bit 0 of INFO as its check box.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		DataBank data = (DataBank) ProductRef.resultDataAdpter.getItem(position);
		ProductRef.key_serial = data.getKsySn();
		ProductRef.INFO = data.getKeyInfo();
		ProductRef.resultDate = (data.getDate() == null) ? data.getKsySn() : data.getDate() + " " + data.getTime();
		ProductRef.resultTime = (data.getKeyName() == null) ? "" : data.getKeyName();
		((EvvaVikActivity) context).errDialog(POP.NFC_KEY_RENAME.ordinal());
	}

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
				holder.textViewResult.setTextSize(ProductRef.listTeatSize);
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				// A key row has no check box and is never sent by SMS or e-mail.
				((CheckBox) view.findViewById(R.id.checkBoxAll)).setVisibility(View.INVISIBLE);
				((ImageView) view.findViewById(R.id.imageViewSMS)).setVisibility(View.INVISIBLE);
				((ImageView) view.findViewById(R.id.imageViewEmail)).setVisibility(View.INVISIBLE);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			String name = currentData.getKeyName();
			holder.textViewResult.setText((name == null || name.length() == 0) ? currentData.getKsySn() : name);
			holder.dataDate.setText(currentData.getDate());
			holder.dataTime.setText(currentData.getTime());

			if ((position % 2) == 0) {
				holder.background.setBackgroundDrawable(holder.dr1);
			} else {
				holder.background.setBackgroundDrawable(holder.dr2);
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
		}
	}
}
