/*
 * Builds the KD NFC thermometer's first settings list, whose rows depend on the current
 * thermometer type. initData resolves the bath mode into ProductRef.NFC_BATH_MODE, then fills two
 * parallel vectors: the row icons for the adapter and the INIT_ITEM that each position stands for.
 * onListItemClick and getView both map a position through that rows vector, because the MODE row
 * is left out for a body thermometer and the rows after it move up. A tap changes shared
 * ProductRef or KdRef state and then sets ProductRef.refashScreen or switches screens, rather than
 * editing the rows in place.
 */
package evvavik.ui.transfer;

import android.app.ListActivity;
import android.content.Context;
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

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.AlarmDataBase;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * First settings page of the KD NFC thermometer: whether it is a body or a bath thermometer
 * (KdRef type, which also picks the database and the history, result and trend pages), for a bath
 * thermometer its mode (ProductRef.NFC_BATH_MODE, 1 to 3, read by the device settings page), and
 * the way to the device settings themselves (KdNfcTransfer on INIT_SETTING_INSIDE).
 */
public class KdNfcModeTransfer extends TransferPage {

	public enum INIT_ITEM {
		TYPE, MODE, SETTING
	}

	/**
	 * Preference key of the bath mode; 1 when none is stored.
	 */
	static final String BATH_MODE = "nfc_bath_mode";

	/**
	 * Shared with the adapter by reference. initData clears and refills it in the same pass that
	 * builds the icon vector, so the two stay the same length.
	 */
	private Vector<INIT_ITEM> rows = new Vector<INIT_ITEM>();

	@Override
	public void initData(ListActivity activity, float scale) {
		super.initData(activity, scale);
		// A body thermometer has no bath mode (0), so the device settings keep all their rows.
		ProductRef.NFC_BATH_MODE = KdRef.getType() == KdRef.TYPE.BATH
				? SharedPrefsUtil.getValue(activity, BATH_MODE, 1) : 0;

		Vector<AlarmDataBase> items = new Vector<AlarmDataBase>();
		// Cleared so that a repeated initData does not append a second set of rows.
		rows.clear();
		for (INIT_ITEM item : INIT_ITEM.values()) {
			switch (item) {
			case TYPE:
				items.add(new AlarmDataBase(R.drawable.view_list_therm));
				break;
			case MODE:
				// Only a bath thermometer has modes.
				if (KdRef.getType() != KdRef.TYPE.BATH)
					continue;
				items.add(new AlarmDataBase(R.drawable.view_list_mode));
				break;
			case SETTING:
				items.add(new AlarmDataBase(R.drawable.transfer));
				break;
			}
			// The continue for MODE skips this line as well as the icon, so both vectors stay
			// aligned. A body thermometer lists TYPE at 0 and SETTING at 1; a bath thermometer
			// lists TYPE, MODE and SETTING at 0 to 2.
			rows.add(item);
		}
		lanAdpter = new ListAdapter(activity, items, rows);
		activity.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions go through rows, not through INIT_ITEM ordinals, because SETTING sits at 1 or
		// 2 depending on the type.
		switch (rows.get(position)) {
		case TYPE:
			// Flips between the two types, and KdRef keeps the new value.
			KdRef.setType(KdRef.getType() == KdRef.TYPE.BODY ? KdRef.TYPE.BATH : KdRef.TYPE.BODY);
			// The rebuilt page reads the bath mode of the new type.
			ProductRef.refashScreen = true;
			break;
		case MODE:
			// 1, 2, 3, 1, ...
			ProductRef.NFC_BATH_MODE = ProductRef.NFC_BATH_MODE % 3 + 1;
			SharedPrefsUtil.putValue(curActivity, BATH_MODE, ProductRef.NFC_BATH_MODE);
			ProductRef.refashScreen = true;
			break;
		case SETTING:
			// Leaves this list for the device settings screen; nothing is stored here.
			ProductRef.setScreenType(SCREEN_TYPE.INIT_SETTING_INSIDE);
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

			holder.titelImageView.setImageResource(data.get(position).getResId());
			if (position % 2 == 0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);

			// Uses the same position-to-row mapping as onListItemClick, so a row's label always
			// matches what a tap on it does.
			switch (rows.get(position)) {
			case TYPE:
				holder.dataTextView.setText("TYPE :");
				// Any type other than BATH is shown as BODY.
				holder.textViewAlarmTime.setText(KdRef.getType() == KdRef.TYPE.BATH ? "BATH" : "BODY");
				break;
			case MODE:
				holder.dataTextView.setText("MODE :");
				holder.textViewAlarmTime.setText(String.valueOf(ProductRef.NFC_BATH_MODE));
				break;
			case SETTING:
				holder.dataTextView.setText("SETTING :");
				// Cleared because a recycled row may still hold the value text of another row.
				holder.textViewAlarmTime.setText("");
				break;
			}
			// The colors are set again on every bind, after the row text.
			holder.dataTextView.setTextColor(Color.BLUE);
			holder.textViewAlarmTime.setTextColor(Color.BLACK);
			return convertView;
		}
	}
}
