package evvavik.ui.transfer;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.frame.AlarmDataBase;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * Settings page of the blood-pressure meter (KP): the phone's date and time, the pressure unit
 * (mmHg or kPa, kept under "kpunit"), the temperature scale (kept under "kdunit" as the other KP
 * pages do) and whether a tag read also reads the device memory. The DENTIST and KIDENY pages list
 * their own rows through rows().
 */
public class KpTransfer extends TransferPage {

	public enum INIT_ITEM {
		DATE, TIME, UNIT, SCALE, READ_MEM, DENTIST_TIME, KIDENY_RID
	}

	/**
	 * The rows shown, in order; onListItemClick and the adapter look positions up here.
	 */
	protected Vector<INIT_ITEM> rows = new Vector<INIT_ITEM>();

	protected INIT_ITEM[] rows() {
		return new INIT_ITEM[]{ INIT_ITEM.DATE, INIT_ITEM.TIME, INIT_ITEM.UNIT, INIT_ITEM.SCALE,
				INIT_ITEM.READ_MEM };
	}

	@Override
	public void initData(ListActivity activity, float scale) {
		super.initData(activity, scale);
		ProductRef.is_mmHg = SharedPrefsUtil.getValue(activity, "kpunit", ProductRef.is_mmHg);

		Vector<AlarmDataBase> items = new Vector<AlarmDataBase>();
		rows.clear();
		for (INIT_ITEM item : rows()) {
			rows.add(item);
			switch (item) {
			case DATE:
				items.add(new AlarmDataBase(R.drawable.view_list_date, time[0]));
				break;
			case TIME:
				items.add(new AlarmDataBase(R.drawable.view_list_clock, time[1]));
				break;
			case UNIT:
				items.add(new AlarmDataBase(R.drawable.view_list_kp));
				break;
			case SCALE:
				items.add(new AlarmDataBase(R.drawable.view_list_cf));
				break;
			case READ_MEM:
				items.add(new AlarmDataBase(R.drawable.transfer_in));
				break;
			case DENTIST_TIME:
				items.add(new AlarmDataBase(R.drawable.view_list_clock));
				break;
			case KIDENY_RID:
				items.add(new AlarmDataBase(R.drawable.title_user));
				break;
			}
		}
		lanAdpter = new ListAdapter(activity, items, rows);
		activity.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		switch (rows.get(position)) {
		case UNIT:
			ProductRef.is_mmHg = !ProductRef.is_mmHg;
			SharedPrefsUtil.putValue(curActivity, "kpunit", ProductRef.is_mmHg);
			ProductRef.refashScreen = true;
			break;
		case SCALE:
			ProductRef.Scale = !ProductRef.Scale;
			SharedPrefsUtil.putValue(curActivity, "kdunit", ProductRef.Scale);
			ProductRef.refashScreen = true;
			break;
		case READ_MEM:
			// Whether a tag read also reads the device memory; NFC reads look the choice up per
			// product under "read_mem" and take it as on when none is stored.
			SharedPrefsUtil.putValue(curActivity, "read_mem" + ProductRef.select_type,
					!SharedPrefsUtil.getValue(curActivity, "read_mem" + ProductRef.select_type, true));
			ProductRef.refashScreen = true;
			break;
		case DENTIST_TIME:
			DialogSwitch.info((EvvaVikActivity) curActivity, POP.DENTIST_TIME.ordinal());
			break;
		case KIDENY_RID:
			DialogSwitch.info((EvvaVikActivity) curActivity, POP.KIDENY_RID.ordinal());
			break;
		default:
			// DATE and TIME only show the phone's clock.
			break;
		}
	}

	static class ListAdapter extends BaseAdapter {
		private class ViewHolder {
			LinearLayout background;
			ImageView titelImageView;
			TextView textViewAlarmTime;
			TextView dataTextView;
			Drawable dr1, dr2;
		}

		private LayoutInflater mInflater;
		private Vector<AlarmDataBase> data;
		private Vector<INIT_ITEM> rows;

		public ListAdapter(Context context, Vector<AlarmDataBase> data, Vector<INIT_ITEM> rows) {
			mInflater = LayoutInflater.from(context);
			this.data = data;
			this.rows = rows;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			AlarmDataBase item = data.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mat_setting_list_item, null);
				holder = new ViewHolder();
				holder.textViewAlarmTime = (TextView) convertView.findViewById(R.id.TextViewAlarmTime);
				holder.titelImageView = (ImageView) convertView.findViewById(R.id.imageViewTitle);
				holder.dataTextView = (TextView) convertView.findViewById(R.id.textViewData);
				holder.background = (LinearLayout) convertView.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				holder.titelImageView.setLayoutParams(new LinearLayout.LayoutParams(
						ProductRef.titleImg[0], ProductRef.titleImg[1]));
				holder.textViewAlarmTime.setTextSize(ProductRef.litTitleSize);
				holder.dataTextView.setTextSize(ProductRef.litTitleSize);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titelImageView.setImageResource(item.getResId());
			if (position % 2 == 0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);

			SharedPreferences data = curActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
			INIT_ITEM row = rows.get(position);
			switch (row) {
			case DATE:
				holder.dataTextView.setText("DATE :");
				holder.textViewAlarmTime.setText(item.dateString());
				break;
			case TIME:
				holder.dataTextView.setText("TIME :");
				holder.textViewAlarmTime.setText(item.alarmString(ProductRef.is24Hour));
				break;
			case UNIT:
				holder.dataTextView.setText("UNIT :");
				holder.textViewAlarmTime.setText(ProductRef.is_mmHg ? "mmHg" : "kPa");
				break;
			case SCALE:
				holder.dataTextView.setText("SCALE :");
				holder.textViewAlarmTime.setText(ProductRef.Scale ? "\u2103" : "\u2109");
				break;
			case READ_MEM:
				holder.dataTextView.setText("READ DATA :");
				holder.textViewAlarmTime.setText(SharedPrefsUtil.getValue(curActivity,
						"read_mem" + ProductRef.select_type, true) ? "ON" : "OFF");
				break;
			case DENTIST_TIME:
				// The timer length the DENTIST_TIME dialog stores, in minutes.
				holder.dataTextView.setText("TIMER :");
				holder.textViewAlarmTime.setText(data.getInt("ALARM6_MIN", ProductRef.ALARM6_MIN) + " min");
				break;
			case KIDENY_RID:
				// The dialog keeps the RID both in SharedPrefsUtil and in the "data" preferences;
				// after a restart only the latter holds it.
				if (SharedPrefsUtil.KIDENY_RID == null)
					SharedPrefsUtil.KIDENY_RID = data.getString("KIDENY_RID", null);
				holder.dataTextView.setText("RID :");
				holder.textViewAlarmTime.setText(SharedPrefsUtil.KIDENY_RID == null ? "" : SharedPrefsUtil.KIDENY_RID);
				break;
			}
			// DATE and TIME have no action and get a gray label.
			holder.dataTextView.setTextColor(row == INIT_ITEM.DATE || row == INIT_ITEM.TIME ? Color.GRAY : Color.BLUE);
			holder.textViewAlarmTime.setTextColor(Color.BLACK);
			return convertView;
		}
	}
}
