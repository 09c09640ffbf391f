/*
 * Builds the KD settings list: initData creates one row for each INIT_ITEM in enum order, and
 * ListAdapter draws each row by turning its position back into that enum value. Checkbox states
 * live in the shared ProductRef.isSelected map, keyed by ordinal. The adapter constructor fills it
 * from the saved alarm bitmask and from preferences, getView copies it into each checkbox, and the
 * checked-change listener writes it back and saves it. Clicking the UNIT row flips
 * ProductRef.Scale between ℃ and ℉. initData has to run before the adapter, because it sets the
 * static curActivity that the adapter reads preferences through.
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

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.frame.AlarmDataBase;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class KdTransfer extends TransferPage {

	@Override
	public void initData(ListActivity curActivity, float listLayoutHeight) {
		super.initData(curActivity, listLayoutHeight);
		
		// Rows are added in enum order, so a list position equals its INIT_ITEM ordinal;
		// onListItemClick and getView depend on that match.
		Vector<AlarmDataBase> items = new Vector<AlarmDataBase>();
		// The static curActivity must be assigned before the ListAdapter is built, because the
		// adapter constructor reads preferences through it.
		KdTransfer.curActivity = curActivity;
		for (INIT_ITEM itemSel : INIT_ITEM.values()) {
			switch (itemSel) {
			case DATE:
				items.add(new AlarmDataBase(R.drawable.view_list_date, time[0]));
				break;
			case TIME:
				items.add(new AlarmDataBase(R.drawable.view_list_clock, time[1]));
				break;			
			case UNIT:
				items.add(new AlarmDataBase(R.drawable.view_list_cf));
				break;
			case CLOCK:
				items.add(new AlarmDataBase(R.drawable.view_list_lcd, true));
				break;				
			case NFC_READ_MEM:
				items.add(new AlarmDataBase(R.drawable.transfer_in, true));
				break;
			case NFC_CLEAR_MEN:
				items.add(new AlarmDataBase(R.drawable.clear_mem, true));
				break;			
			}
		}
		// The adapter only tests bit 0x80 of this value, and the listener only ever stores 128 or
		// 0. The default of 0 leaves the CLOCK checkbox unchecked.
		ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(
				curActivity,
				"alarm_status_kd",
				 0); // default: all off
		lanAdpter = new ListAdapter(curActivity, items,
				ProductRef.ALARM_ON_OFF_KD);
		curActivity.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes the enum directly, which works because initData added the rows in
		// the same order. A position outside 0..5 would throw.
		INIT_ITEM itemSel = INIT_ITEM.values()[position];
		switch (itemSel) {

		case UNIT:
			// Saved under "kdunit". getView shows ℃ when Scale is true and ℉ when it is false, and
			// refashScreen asks for the screen to be redrawn.
			ProductRef.Scale = !ProductRef.Scale;
			SharedPrefsUtil.putValue(this.curActivity, "kdunit",
					ProductRef.Scale);
			ProductRef.refashScreen = true;
			break;
		}
	}

	@Override
	public void doDraw(Canvas g) {

	}

	/**
	 * Renders the six KD rows and keeps ProductRef.isSelected in step with the checkboxes. It
	 * reads preferences through the outer static curActivity and through its own activity field.
	 */
	static class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Vector<AlarmDataBase> items;
		Activity activity;

		public ListAdapter(Context context, Vector<AlarmDataBase> items,
				int shortItems) {
			mInflater = LayoutInflater.from(context);
			this.items = items;
			activity = (Activity) context;
			
			// Seeds isSelected for every ordinal, so the later isSelected.get in getView never
			// unboxes a missing entry. Rows without a checkbox get false.
			for (INIT_ITEM itemSel : INIT_ITEM.values()) {
				boolean bTmp = false;
				switch (itemSel) {
				case CLOCK:
					// For example, shortItems 0x80 or 0xFF checks CLOCK, while 0x7F leaves it
					// unchecked.
					if ((shortItems & 0x80) == 0x80)
						bTmp = true;
					else
						bTmp = false;
					break;		
				case NFC_READ_MEM:
					// The keys carry ProductRef.select_type as a suffix, so each product type
					// keeps its own read and clear flags. Read defaults to on and clear defaults
					// to off.
					bTmp = SharedPrefsUtil.getValue(curActivity, "read_mem"+ProductRef.select_type, true);
					break;					
				case NFC_CLEAR_MEN:
					bTmp = SharedPrefsUtil.getValue(curActivity, "clear_mem"+ProductRef.select_type, false);
					break;					
				}
				ProductRef.isSelected.put(itemSel.ordinal(), bTmp);
			}

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getAlarmSelect() {
			int temp = 0;

			for (INIT_ITEM itemSel : INIT_ITEM.values()) {
				switch (itemSel) {
				case CLOCK:
					break;					
				}
			}
			return temp;
		}

		// save boolean

		CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// getView sets each checkbox's id to its row position, so the id maps straight
				// back to the enum value.
				INIT_ITEM itemSel = INIT_ITEM.values()[buttonView.getId()];
				ProductRef.isSelected.put(itemSel.ordinal(), isChecked);
				switch (itemSel) {
				case CLOCK:
					// Checking CLOCK stores 128 (0x80), the same bit the constructor tests.
					// Unchecking stores 0, which clears every bit.
					if (isChecked)
						ProductRef.ALARM_ON_OFF_KD = 128;
					else
						ProductRef.ALARM_ON_OFF_KD = 0;
					SharedPrefsUtil.putValue(activity, "alarm_status_kd",
							ProductRef.ALARM_ON_OFF_KD);
					break;					
				case NFC_READ_MEM:
					SharedPrefsUtil.putValue(curActivity, "read_mem"+ProductRef.select_type, isChecked);
					break;					
				case NFC_CLEAR_MEN:
					SharedPrefsUtil.putValue(curActivity, "clear_mem"+ProductRef.select_type, isChecked);
					break;					
				}
			}
		};

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AlarmDataBase item = items.get(position);
			ViewHolder holder;
			// Views are looked up once per inflated row and cached in a ViewHolder on the tag. The
			// two background drawables are loaded at the same time.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.kp_view_list_alarm_item,
						null);
				holder = new ViewHolder();
				holder.textViewAlarmTime = (TextView) convertView
						.findViewById(R.id.TextViewAlarmTime);
				holder.selectCheck = (CheckBox) convertView
						.findViewById(R.id.checkBoxSelect);
				holder.unitCheck = (CheckBox) convertView
						.findViewById(R.id.checkBoxCF);
				holder.titelImageView = (ImageView) convertView
						.findViewById(R.id.imageViewTitle);
				holder.dataTextView = (TextView) convertView
						.findViewById(R.id.textViewData);
				holder.kPaTextView = (TextView) convertView
						.findViewById(R.id.textViewUnit);
				holder.background = (RelativeLayout) convertView
						.findViewById(R.id.itemList);

				holder.dr1 = parent.getResources().getDrawable(
						R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(
						R.drawable.history_bg2);

				holder.textViewAlarmTime.setTextSize(ProductRef.litTitleSize);
				holder.dataTextView.setTextSize(ProductRef.litTitleSize);
				holder.kPaTextView.setTextSize(ProductRef.litTitleSize);

				android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ProductRef.titleImg[0], ProductRef.titleImg[1]);
				holder.titelImageView.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titelImageView.setImageResource(item.getResId());
			holder.dataTextView.setTextColor(Color.BLUE);

			// Even positions get history_bg1 and odd positions get history_bg2. For example, CLOCK
			// at position 3 gets bg2.
			if (position % 2 == 0) {
				holder.background.setBackgroundDrawable(holder.dr1);

			} else {
				holder.background.setBackgroundDrawable(holder.dr2);
			}
			// Every branch sets the visibility of each view, because a recycled row can still
			// carry the previous row's visibility.
			INIT_ITEM itemSel = INIT_ITEM.values()[position];
			switch (itemSel) {
			case DATE:
				holder.textViewAlarmTime.setText(item.dateString());
				holder.dataTextView.setText("DATE :");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				break;
			case TIME:
				holder.textViewAlarmTime.setText(item
						.alarmString(ProductRef.is24Hour));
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
				if (ProductRef.Scale)
					holder.textViewAlarmTime.setText("℃");
				else 
					holder.textViewAlarmTime.setText("℉");
				break;					
			case CLOCK:
			case NFC_READ_MEM:
			case NFC_CLEAR_MEN:
				// The three checkbox rows share one layout and differ only in their label text.
				switch (itemSel) {
				case CLOCK:
					holder.dataTextView.setText("CLOCK ON:");
					break;					
				case NFC_READ_MEM:
					holder.dataTextView.setText("READ DATA:");
					break;
				case NFC_CLEAR_MEN:
					holder.dataTextView.setText("CLEAR DATA:");
					break;
				}
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				break;
			default:
				holder.dataTextView.setText("FEVER ALARM:");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				
				int iDataTmp ;
				if (ProductRef.Scale) {
					// The threshold is held in tenths of a degree and stored under a key ending in
					// KdRef.SelectMode. When SelectMode is 0 the ℃ bounds are 320..439; otherwise
					// they are 0..1000.
					iDataTmp = SharedPrefsUtil.getValue(activity, "faver_alarm"+KdRef.SelectMode, 375);
					if(KdRef.SelectMode == 0) {
						ProductRef.maxtmp = 439;
						ProductRef.mintmp = 320;
						ProductRef.defaultTmp = 375;
					} else {
						ProductRef.maxtmp = 1000;
						ProductRef.mintmp = 0;
						ProductRef.defaultTmp = 375;
					}
				} else {
					// Scale is already false in this branch, so the inner test takes the else path
					// and sets the bounds to 320..2120.
					iDataTmp = SharedPrefsUtil.getValue(activity, "faver_alarm_f"+KdRef.SelectMode, 995);
					if (ProductRef.Scale) {
						ProductRef.maxtmp = 1110;
						ProductRef.mintmp = 896;
						ProductRef.defaultTmp = 995;
					} else {
						ProductRef.maxtmp = 2120;
						ProductRef.mintmp = 320;
						ProductRef.defaultTmp = 995;
					}
				}
				
				// Clamps the stored value into range. For example, with SelectMode 0 in ℃, a
				// stored 450 becomes 439, is written back, and shows as 43.9.
				if (iDataTmp > ProductRef.maxtmp)
					iDataTmp = ProductRef.maxtmp;
				else if(iDataTmp < ProductRef.mintmp)
					iDataTmp = ProductRef.mintmp;
				
				if (ProductRef.Scale) {
					SharedPrefsUtil.putValue(activity, "faver_alarm"+KdRef.SelectMode, iDataTmp);
					holder.textViewAlarmTime.setText(iDataTmp / 10.0 + " \ufffdJ");
				} else {
					SharedPrefsUtil.putValue(activity, "faver_alarm_f"+KdRef.SelectMode, iDataTmp);
					holder.textViewAlarmTime.setText(iDataTmp / 10.0 + " \ufffdK");
				}
				break;
			}
			// The listener and the id are set before setChecked. Any callback that setChecked
			// triggers on a recycled view is then credited to this row's position, not the row the
			// view showed before.
			holder.selectCheck
					.setOnCheckedChangeListener(myOnCheckedChangeListener);
			holder.selectCheck.setId(position);
			holder.unitCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
			holder.unitCheck.setId(position + 10);

			holder.selectCheck.setChecked(ProductRef.isSelected.get(position));

			return convertView;
		}

		private class ViewHolder {
			TextView textViewAlarmTime;
			TextView dataTextView;
			TextView kPaTextView;
			CheckBox selectCheck;
			CheckBox unitCheck;
			RelativeLayout background;
			Drawable dr1;
			Drawable dr2;
			ImageView titelImageView;
		}

	}

	/**
	 * The order of these values fixes both the row order and the isSelected keys.
	 */
	public enum INIT_ITEM {

		DATE, 			// 0
		TIME, 			// 1
		UNIT, 			// 2
		CLOCK, 			// 3
		NFC_READ_MEM, 	// 4
		NFC_CLEAR_MEN, 	// 5
	}


}
