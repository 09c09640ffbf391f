/*
 * Builds a seven-row settings list for a ListActivity: date, time, temperature scale, reminder,
 * clock, read data and clear data. Checkbox states live in the shared ProductRef.isSelected map,
 * keyed by row position. initData must run first: it loads the saved alarm bit mask, builds one
 * AlarmDataBase entry per enum value in enum order, and installs the adapter, whose constructor
 * seeds the checkbox map. Checkbox toggles flip bits in ProductRef.ALARM_ON_OFF_KD or write
 * per-product flags and save them at once. Row clicks toggle the scale or open the reminder
 * dialog.
 */
package evvavik.ui.transfer;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Vector;

import evvavik.com.frame.AlarmDataBase;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou8001an.R;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

public class KdTransferBasal extends TransferPage {
	/**
	 * The declaration order fixes each row's list position, its checkbox id and its key in
	 * isSelected, so reordering constants changes all three together.
	 */
	public enum INIT_ITEM {
		DATE, TIME, UNIT, REMINDER1, CLOCK, NFC_READ_MEM, NFC_CLEAR_MEN
	}

	static class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Vector<AlarmDataBase> data;
		Activity activity;

		/**
		 * Seeds isSelected for every ordinal before getView reads it. Bit 0x08 of ststus checks
		 * the reminder and bit 0x80 checks the clock, so 0x88 checks both and 0x08 checks only the
		 * reminder. The read and clear flags default to true and are stored per product through
		 * the select_type suffix.
		 */
		public ListAdapter(Context context, Vector<AlarmDataBase> data, int ststus) {
			mInflater = LayoutInflater.from(context);
			this.data = data;
			activity = (Activity) context;
			for (INIT_ITEM item : INIT_ITEM.values()) {
				boolean ckecked;
				switch (item) {
				case REMINDER1:
					if ((ststus & 0x08) == 8)
						ckecked = true;
					else
						ckecked = false;
					break;
				case CLOCK:
					if ((ststus & 0x80) == 0x80)
						ckecked = true;
					else
						ckecked = false;
					break;
				case NFC_READ_MEM:
					ckecked = SharedPrefsUtil.getValue(curActivity, "read_mem" + ProductRef.select_type, true);
					break;
				case NFC_CLEAR_MEN:
					ckecked = SharedPrefsUtil.getValue(curActivity, "clear_mem" + ProductRef.select_type, true);
					break;
				default:
					ckecked = false;
					break;
				}
				ProductRef.isSelected.put(item.ordinal(), ckecked);
			}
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

		/**
		 * A single listener serves every row and finds the row by treating the button id as an
		 * enum ordinal, which getView sets to the row position. Clearing uses the mask 0xff - 0x08
		 * = 0xF7, which also keeps only the low eight bits.
		 */
		CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ProductRef.isSelected.put(buttonView.getId(), isChecked);
				switch (INIT_ITEM.values()[buttonView.getId()]) {
				case REMINDER1:
					if (isChecked) {
						ProductRef.ALARM_ON_OFF_KD |= 0x08;
					} else {
						ProductRef.ALARM_ON_OFF_KD &= (0xff - 0x08);
					}
					SharedPrefsUtil.putValue(activity, "alarm_status_kd", ProductRef.ALARM_ON_OFF_KD);
					break;
				case CLOCK:
					if (isChecked) {
						ProductRef.ALARM_ON_OFF_KD |= 0x80;
					} else {
						ProductRef.ALARM_ON_OFF_KD &= (0xff - 0x80);
					}
					SharedPrefsUtil.putValue(activity, "alarm_status_kd", ProductRef.ALARM_ON_OFF_KD);
					break;
				case NFC_READ_MEM:
					SharedPrefsUtil.putValue(curActivity, "read_mem" + ProductRef.select_type, isChecked);
					break;
				case NFC_CLEAR_MEN:
					SharedPrefsUtil.putValue(curActivity, "clear_mem" + ProductRef.select_type, isChecked);
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Only REMINDER1 contributes, so the result is either 0x08 or 0, matching the reminder bit
		 * used in the constructor.
		 */
		public int getAlarmSelect() {
			int Select = 0;

			for (INIT_ITEM item : INIT_ITEM.values()) {
				switch (item) {
				case REMINDER1:
					if (ProductRef.isSelected.get(item.ordinal()))
						Select += (0x08);
					break;
				default:
					break;
				}
			}

			return Select;
		}

		/**
		 * The position indexes INIT_ITEM directly, so the data vector must hold exactly one entry
		 * per enum value in enum order, as initData builds it.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			AlarmDataBase dataprofile = data.get(position);

			// Child views and both background drawables are looked up once per inflated row and
			// cached in the holder, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.kp_view_list_alarm_item, null);

				holder = new ViewHolder();
				holder.textViewAlarmTime = (TextView) convertView.findViewById(R.id.TextViewAlarmTime);
				holder.selectCheck = (CheckBox) convertView.findViewById(R.id.checkBoxSelect);
				holder.unitCheck = (CheckBox) convertView.findViewById(R.id.checkBoxCF);
				holder.titelImageView = (ImageView) convertView.findViewById(R.id.imageViewTitle);
				holder.dataTextView = (TextView) convertView.findViewById(R.id.textViewData);
				holder.kPaTextView = (TextView) convertView.findViewById(R.id.textViewUnit);
				holder.background = (RelativeLayout) convertView.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				holder.textViewAlarmTime.setTextSize(ProductRef.litTitleSize);
				holder.dataTextView.setTextSize(ProductRef.litTitleSize);
				holder.kPaTextView.setTextSize(ProductRef.litTitleSize);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]);
				holder.titelImageView.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				// 有快取，使用它
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titelImageView.setImageResource(dataprofile.getResId());
			holder.dataTextView.setTextColor(Color.BLUE);

			// Even positions get dr1 and odd positions get dr2, giving alternating row
			// backgrounds.
			if (position % 2 == 0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);

			// Each case sets every child's visibility, because a recycled view still carries the
			// state of whatever row it showed before.
			INIT_ITEM item = INIT_ITEM.values()[position];
			switch (item) {
			case DATE:
				holder.textViewAlarmTime.setText(dataprofile.dateString());
				holder.dataTextView.setText("DATE :");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				break;
			case TIME:
				holder.textViewAlarmTime.setText(dataprofile.alarmString(ProductRef.is24Hour));
				holder.dataTextView.setText("TIME :");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				break;
			case UNIT:
				holder.dataTextView.setText("SCALE :");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				// When Scale is true the row shows Celsius, otherwise Fahrenheit; onListItemClick
				// flips this flag.
				if (ProductRef.Scale)
					holder.textViewAlarmTime.setText("℃");
				else
					holder.textViewAlarmTime.setText("℉");
				break;
			case REMINDER1:
				holder.dataTextView.setText("REMINDER:");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				holder.textViewAlarmTime.setText(dataprofile.alarmString(ProductRef.is24Hour));
				break;
			case CLOCK:
			case NFC_READ_MEM:
			case NFC_CLEAR_MEN:
				// CLOCK and the two NFC rows share one layout: a label and a visible checkbox,
				// with the value text hidden. Only the label differs.
				switch (item) {
				case CLOCK:
					holder.dataTextView.setText("CLOCK ON:");
					break;
				case NFC_READ_MEM:
					holder.dataTextView.setText("READ DATA:");
					break;
				case NFC_CLEAR_MEN:
					holder.dataTextView.setText("CLEAR DATA:");
					break;
				default:
					break;
				}
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}

			holder.selectCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
			// The id must be set before setChecked below. A recycled checkbox whose state changes
			// fires the listener, and that listener must see this row's id so it writes this row's
			// own stored value back.
			holder.selectCheck.setId(position);

			holder.unitCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
			// The offset of 10 keeps unitCheck ids apart from the selectCheck ids, which run 0 to
			// 6.
			holder.unitCheck.setId(position + 10);

			// The checkbox state always comes from isSelected rather than from the recycled view,
			// so scrolling cannot carry one row's check to another.
			holder.selectCheck.setChecked(ProductRef.isSelected.get(position));

			return convertView;
		}

		private class ViewHolder {
			TextView textViewAlarmTime;
			CheckBox selectCheck;
			CheckBox unitCheck;
			ImageView titelImageView;
			TextView dataTextView;
			TextView kPaTextView;
			RelativeLayout background;
			Drawable dr1;
			Drawable dr2;
		}
	}

	/**
	 * Stores the alarm hour and minute in time[2]. REMINDER1 has ordinal 3, so its entry reads
	 * time[3 - 1] = time[2], while DATE and TIME read time[0] and time[1].
	 */
	@Override
	public void initData(ListActivity tl, float ratio) {
		super.initData(tl, ratio);
		Vector<AlarmDataBase> alarmData = new Vector<AlarmDataBase>();
		curActivity = tl;

		time[2][0] = ProductRef.ALARM_HR;
		time[2][1] = ProductRef.ALARM_MIN;

		for (INIT_ITEM item : INIT_ITEM.values()) {
			switch (item) {
			case TIME:
				alarmData.add(new AlarmDataBase(R.drawable.view_list_clock, time[1]));
				break;
			case DATE:
				alarmData.add(new AlarmDataBase(R.drawable.view_list_date, time[0]));
				break;
			case UNIT:
				alarmData.add(new AlarmDataBase(R.drawable.view_list_cf));
				break;
			case REMINDER1:
				alarmData.add(new AlarmDataBase(R.drawable.view_list_alarm, time[item.ordinal() - 1], true));
				break;
			case CLOCK:
				alarmData.add(new AlarmDataBase(R.drawable.view_list_lcd, true));
				break;
			case NFC_READ_MEM:
				alarmData.add(new AlarmDataBase(R.drawable.transfer_in, true));
				break;
			case NFC_CLEAR_MEN:
				alarmData.add(new AlarmDataBase(R.drawable.clear_mem, true));
				break;
			default:
				break;
			}
		}

		// The mask must be loaded before the adapter is built, because the constructor derives the
		// reminder and clock checks from it. With nothing saved it defaults to 0, leaving both
		// unchecked.
		ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(tl, "alarm_status_kd", 0);
		lanAdpter = new ListAdapter(tl, alarmData, ProductRef.ALARM_ON_OFF_KD);
		tl.setListAdapter(lanAdpter);
	}

	/**
	 * Only UNIT and REMINDER1 react to row clicks; the other rows change through their checkboxes.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		switch (INIT_ITEM.values()[position]) {
		case UNIT:
			// Toggles the scale and saves it under kdunit. It then sets refashScreen so the change
			// is redrawn.
			ProductRef.Scale = !ProductRef.Scale;
			SharedPrefsUtil.putValue(curActivity, "kdunit", ProductRef.Scale);
			ProductRef.refashScreen = true;
			break;
		case REMINDER1:
			// Opens the reminder dialog. The cast requires curActivity to be an EvvaVikActivity.
			DialogSwitch.info((EvvaVikActivity) curActivity, POP.REMINDER.ordinal());
			break;
		default:
			break;
		}

		return;
	}

	/**
	 * The page draws nothing on the canvas; all its content comes from the list rows.
	 */
	@Override
	public void doDraw(Canvas canvas) {

	}
}
