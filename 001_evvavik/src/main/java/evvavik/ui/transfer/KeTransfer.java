/*
 * Builds the KE settings list: one row for each INIT_ITEM, rendered by a ListAdapter that turns
 * list positions back into enum values. It shares the ProductRef.isSelected map and the static
 * curActivity with the rest of the transfer pages. The REMINDER1 row's initial state comes from
 * bit 0x08 of ProductRef.ALARM_ON_OFF. Clicking that row opens the temperature dialog, and the row
 * shows the stored fever threshold after clamping it into range. The checkbox listener only
 * handles the two NFC rows. Clicking UNIT toggles the temperature scale.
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
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ke.KeRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

public class KeTransfer extends TransferPage {
	static int scale = 1;
	@Override
	public void initData(ListActivity curActivity, float listLayoutHeight) {
		super.initData(curActivity, listLayoutHeight);
		
		Vector<AlarmDataBase> items = new Vector<AlarmDataBase>();
		// Set before the adapter is built, because the adapter constructor and the listener read
		// preferences through this static field.
		KeTransfer.curActivity = curActivity;
		for (INIT_ITEM itemSel : INIT_ITEM.values()) {
			switch (itemSel) {
			case DATE:
				items.add(new AlarmDataBase(R.drawable.view_list_date, time[0]));
				break;
			case TIME:
				items.add(new AlarmDataBase(R.drawable.view_list_clock, time[1]));
				break;
			case REMINDER1:
				// REMINDER1 has ordinal 2, so this reads time[1], the same entry used by the TIME
				// row.
				items.add(new AlarmDataBase(R.drawable.view_list_alarm, time[itemSel.ordinal()-1],true));
				break;
			case UNIT:
				items.add(new AlarmDataBase(R.drawable.view_list_cf));
				break;				
			case NFC_READ_MEM:
				items.add(new AlarmDataBase(R.drawable.transfer_in, true));
				break;
			case NFC_CLEAR_MEN:
				items.add(new AlarmDataBase(R.drawable.clear_mem, true));
				break;			
			}
		}
		
		// Unlike the KD page, the bitmask is not reloaded from preferences here; whatever
		// ALARM_ON_OFF already holds decides REMINDER1's initial state.
		lanAdpter = new ListAdapter(curActivity, items,
				ProductRef.ALARM_ON_OFF);
		curActivity.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// This is valid because the rows were created in enum order, so position 3 is UNIT and
		// position 2 is REMINDER1.
		INIT_ITEM itemSel = INIT_ITEM.values()[position];
		switch (itemSel) {
		case REMINDER1:
			// The cast requires the list activity to be an EvvaVikActivity; any other activity
			// throws ClassCastException here.
			DialogSwitch.info((EvvaVikActivity) this.curActivity, POP.SET_TEMP_VALUE.ordinal());
			break;
		case UNIT:
			ProductRef.Scale = !ProductRef.Scale;
			// Persisted under "keunit", where the activity reads KE's unit. refashScreen requests
			// a redraw.
			SharedPrefsUtil.putValue(this.curActivity, "keunit",
					ProductRef.Scale);
			ProductRef.refashScreen = true;
			break;
		}
	}

	@Override
	public void doDraw(Canvas g) {

	}

	/**
	 * Renders the six KE rows. The constructor seeds ProductRef.isSelected for every ordinal,
	 * getView reads it, and the listener updates it for the NFC rows.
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
			
			for (INIT_ITEM itemSel : INIT_ITEM.values()) {
				boolean bTmp = false;
				// Switches on raw ordinals: 2 is REMINDER1, 4 is NFC_READ_MEM and 5 is
				// NFC_CLEAR_MEN. If the enum is reordered, these numbers must change with it.
				switch (itemSel.ordinal()) {
				case 2:
					// For example, shortItems 0x0C has bit 0x08 set, so REMINDER1 starts selected,
					// while 0x04 leaves it unselected.
					if ((shortItems & 0x08) == 0x08)
						bTmp = true;
					else
						bTmp = false;
					break;				
				case 4:
					// The keys end in ProductRef.select_type, so each product type keeps its own
					// flags. Read defaults to on and clear defaults to off.
					bTmp = SharedPrefsUtil.getValue(curActivity, "read_mem"+ProductRef.select_type, true);
					break;					
				case 5:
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

		/**
		 * Rebuilds the alarm bitmask from isSelected. REMINDER1 is the only contributor, so the
		 * result is either 0x08 or 0.
		 */
		public int getAlarmSelect() {
			int temp = 0;

			for (INIT_ITEM itemSel : INIT_ITEM.values()) {
				switch (itemSel) {
				case REMINDER1:
					if (ProductRef.isSelected.get(itemSel.ordinal()))
						temp += 0x08;
				}
			}
			return temp;
		}

		// save boolean

		CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the NFC rows update isSelected and preferences. A callback for any other
				// row leaves the map untouched, so REMINDER1's entry changes only when the adapter
				// is constructed.
				INIT_ITEM itemSel = INIT_ITEM.values()[buttonView.getId()];
				switch (itemSel) {
				case NFC_READ_MEM:
					ProductRef.isSelected.put(itemSel.ordinal(), isChecked);
					SharedPrefsUtil.putValue(curActivity, "read_mem"+ProductRef.select_type, isChecked);
					break;					
				case NFC_CLEAR_MEN:
					ProductRef.isSelected.put(itemSel.ordinal(), isChecked);
					SharedPrefsUtil.putValue(curActivity, "clear_mem"+ProductRef.select_type, isChecked);
					break;					
				}
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AlarmDataBase item = items.get(position);
			ViewHolder holder;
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

			// The row drawable comes from the item's resource id, and the even or odd position
			// chooses between the two cached backgrounds.
			holder.titelImageView.setImageResource(item.getResId());
			holder.dataTextView.setTextColor(Color.BLUE);

			if (position % 2 == 0) {
				holder.background.setBackgroundDrawable(holder.dr1);

			} else {
				holder.background.setBackgroundDrawable(holder.dr2);
			}
			// Every branch sets visibility on each view, so a recycled row does not keep state
			// from the row it showed before.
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
			// The two NFC rows share one layout and differ only in their label text.
			case NFC_READ_MEM:
			case NFC_CLEAR_MEN:
				switch (itemSel) {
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
			// REMINDER1 is the only value without its own case, so it lands here and shows the
			// fever threshold in tenths of a degree. Unlike the KD page, the key has no SelectMode
			// suffix, and both SelectMode branches set bounds of 0..1000.
			default:
				holder.dataTextView.setText("FEVER ALARM:");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				
				int iDataTmp ;
				if (ProductRef.Scale) {
					iDataTmp = SharedPrefsUtil.getValue(activity, "faver_alarm", 375);
					if(KeRef.SelectMode == 0) {
						ProductRef.maxtmp = 1000;
						ProductRef.mintmp = 0;
						ProductRef.defaultTmp = 375;
					} else {
						ProductRef.maxtmp = 1000;
						ProductRef.mintmp = 0;
						ProductRef.defaultTmp = 375;
					}
				} else {
					// Scale is false in this branch, so the inner test takes the else path and
					// sets the bounds to 320..2120.
					iDataTmp = SharedPrefsUtil.getValue(activity, "faver_alarm_f", 995);
					if (ProductRef.Scale) {
						ProductRef.maxtmp = 2000;
						ProductRef.mintmp = 0;
						ProductRef.defaultTmp = 995;
					} else {
						ProductRef.maxtmp = 2120;
						ProductRef.mintmp = 320;
						ProductRef.defaultTmp = 995;
					}
				}
				
				// For example, a stored ℉ value of 2500 is clamped to 2120, written back, and
				// shown as 212.0. A stored 100 rises to 320.
				if (iDataTmp > ProductRef.maxtmp)
					iDataTmp = ProductRef.maxtmp;
				else if(iDataTmp < ProductRef.mintmp)
					iDataTmp = ProductRef.mintmp;
				
				if (ProductRef.Scale) {
					SharedPrefsUtil.putValue(activity, "faver_alarm", iDataTmp);
					// Dividing by 10.0 turns the stored tenths into a decimal, so 375 is shown as
					// 37.5.
					holder.textViewAlarmTime.setText(iDataTmp / 10.0 + " \ufffdJ");
				} else {
					SharedPrefsUtil.putValue(activity, "faver_alarm_f", iDataTmp);
					holder.textViewAlarmTime.setText(iDataTmp / 10.0 + " \ufffdK");
				}
				
				break;
			}
			// The id is set before setChecked, so a callback fired by setChecked is mapped to this
			// row's enum value.
			holder.selectCheck
					.setOnCheckedChangeListener(myOnCheckedChangeListener);
			holder.selectCheck.setId(position);
			holder.unitCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
			holder.unitCheck.setId(position + 10);

			// Safe to unbox, because the constructor put an entry for every ordinal.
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
	 * The order of these values fixes the row positions and the isSelected keys. The raw ordinals
	 * in the adapter constructor rely on it.
	 */
	public enum INIT_ITEM {

		DATE, 			// 0
		TIME, 			// 1
		REMINDER1,		// 2
		UNIT, 			// 3
		NFC_READ_MEM, 	// 4
		NFC_CLEAR_MEN, 	// 5
	}


}
