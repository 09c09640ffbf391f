/*
 * Builds a seven-row settings list on a ListActivity: date, time, temperature scale, reminder,
 * clock, NFC read and NFC clear. Row check states are kept in ProductRef.isSelected and in shared
 * preferences. initData must run first, because it sets the static curActivity that the adapter's
 * constructor and listener use. It also copies the alarm hour and minute into time[2], loads the
 * alarm bit mask and installs the adapter. Each row's position equals its INIT_ITEM ordinal, and
 * clicks, getView and the checkbox listener all map positions back through values()[position].
 * Reminder and clock changes set or clear bits 0x08 and 0x80 of ProductRef.ALARM_ON_OFF_KD, which
 * is saved under "alarm_status_kd".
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
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

public class KdBbtTransfer extends TransferPage {

	/**
	 * Adds one entry per INIT_ITEM in declaration order, so the list holds seven rows whose
	 * positions equal their ordinals; every later lookup through values()[position] depends on
	 * this.
	 */
	@Override
	public void initData(ListActivity curPage, float SCALE) {

		super.initData(curPage, SCALE);

		Vector<AlarmDataBase> vStrings = new Vector<AlarmDataBase>();
		// Set before the adapter is created below, because the static ListAdapter's constructor
		// reads this static field to load the NFC preferences.
		curActivity = curPage;


        // The REMINDER1 row, ordinal 3, reads time[ordinal - 1], which is time[2], so the alarm
        // hour and minute must be written here before the loop builds that row.
        time[2][0] = ProductRef.ALARM_HR;
        time[2][1] = ProductRef.ALARM_MIN;
		
		for( INIT_ITEM item : INIT_ITEM.values()) {
			switch (item) {
			case DATE:
				vStrings.add(new AlarmDataBase(R.drawable.view_list_date, time[item.ordinal()]));
				break;
			case TIME:
				vStrings.add(new AlarmDataBase(R.drawable.view_list_clock, time[item.ordinal()]));
				break;
			case REMINDER1:
				vStrings.add(new AlarmDataBase(R.drawable.view_list_alarm, time[item.ordinal()-1], true));
				break;
			case UNIT:
				vStrings.add(new AlarmDataBase(R.drawable.view_list_cf));
				break;
			case CLOCK:
				vStrings.add(new AlarmDataBase(R.drawable.view_list_lcd, true));
				break;
			case NFC_READ_MEM:
				vStrings.add(new AlarmDataBase(R.drawable.transfer_in, true));
				break;
			case NFC_CLEAR_MEN:
				vStrings.add(new AlarmDataBase(R.drawable.clear_mem, true));
				break;
			default:
				break;
			}
		}
		// Defaults to 0, all off, when nothing is stored; bit 0x08 seeds the reminder checkbox and
		// bit 0x80 the clock checkbox.
		ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(
																curPage,
	 															"alarm_status_kd", 0);	

		lanAdpter = new ListAdapter(curPage, vStrings, ProductRef.ALARM_ON_OFF_KD );
		curPage.setListAdapter(lanAdpter);
	
		

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	    // The position indexes values() directly, which is valid only while the rows stay in enum
	    // order.
	    INIT_ITEM item = INIT_ITEM.values()[position];
		switch(item)
		{
		case REMINDER1:
			// The cast throws unless the current page is an EvvaVikActivity.
			DialogSwitch.info(
					(EvvaVikActivity)KdBbtTransfer.curActivity,
					POP.REMINDER.ordinal());
			break;
		case UNIT:
			// Flips the scale flag, saves it under "kdunit" and sets ProductRef.refashScreen;
			// getView shows ℃ for true and ℉ for false.
			ProductRef.Scale = !ProductRef.Scale;
			SharedPrefsUtil.putValue(curActivity, "kdunit", ProductRef.Scale);
			ProductRef.refashScreen = true;
			break;
		// Clicking these rows does nothing.
		case DATE:
		case TIME:
		case CLOCK:
		case NFC_READ_MEM:
		case NFC_CLEAR_MEN:
		default:
			break;
		
		}
	}
		
	/**
	 * Declaration order is the on-screen row order, the isSelected key of each row and the id
	 * given to its checkbox, so reordering constants moves all three together.
	 */
	public static enum INIT_ITEM {
		DATE, 
		TIME, 
		UNIT, 
		REMINDER1, 
		CLOCK,
		NFC_READ_MEM,
		NFC_CLEAR_MEN
	}
	
	@Override
	public void doDraw(Canvas canvas) {}
	
	static class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Vector<AlarmDataBase> tArrayList;
		Activity activity;

		public ListAdapter(Context context, Vector<AlarmDataBase> tArrayList, int alarmEnable) {
			mInflater = LayoutInflater.from(context);
			this.tArrayList = tArrayList;
			activity = (Activity) context;
			// Seeds a state for every ordinal, so getView's isSelected.get(position) has a value
			// for each row; rows without a stored source start false.
			for( INIT_ITEM item : INIT_ITEM.values()) {
				// initial state of each row's checkBoxSelect
	 			boolean status = false;
	 			switch(item){
	 				case REMINDER1 :
	 					// Example: a stored mask of 0x88 checks both REMINDER1 (0x08) and CLOCK
	 					// (0x80), while 0x08 alone checks only the reminder.
	 					if((alarmEnable & 0x08) == 0x08)	status = true;
	 					break;
					case CLOCK:
						if((alarmEnable & 0x80) == 0x80)	status = true;
						break;
					case NFC_READ_MEM:
						// The NFC keys end with ProductRef.select_type, so each selected type
						// keeps its own setting; reading defaults to checked and clearing to
						// unchecked.
						status = SharedPrefsUtil.getValue(curActivity, "read_mem"+ProductRef.select_type, true);
						break;
					case NFC_CLEAR_MEN:
						status = SharedPrefsUtil.getValue(curActivity, "clear_mem"+ProductRef.select_type, false);
						break;
	 				default: break;
				}
 
	            ProductRef.isSelected.put(item.ordinal(), status);
			}

		}

		/**
		 * Finds the row from the checkbox id, which getView sets to the row position, then records
		 * the new state under that ordinal.
		 */
		CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				INIT_ITEM item = INIT_ITEM.values()[buttonView.getId()];
				ProductRef.isSelected.put(item.ordinal(), isChecked);
				switch(item)
				{
				case REMINDER1:
					// Masking with 0xF7 clears only the reminder bit among the low eight: 0x88 &
					// 0xF7 = 0x80, so the clock bit survives.
					if( isChecked )	ProductRef.ALARM_ON_OFF_KD |= 0x08;
					else			ProductRef.ALARM_ON_OFF_KD &= 0xF7;
					
					SharedPrefsUtil.putValue( activity, "alarm_status_kd" , ProductRef.ALARM_ON_OFF_KD);

					break;
				case CLOCK:
					// 0x88 & 0x7F = 0x08: the clock bit drops and the reminder bit remains; the
					// updated mask is saved at once.
					if( isChecked )	ProductRef.ALARM_ON_OFF_KD |= 0x80;
					else			ProductRef.ALARM_ON_OFF_KD &= 0x7F;
					SharedPrefsUtil.putValue( activity, "alarm_status_kd" , ProductRef.ALARM_ON_OFF_KD);
					
					break;
				case NFC_READ_MEM:
					// Writes the same select_type-suffixed key the constructor reads, so the
					// choice is restored when the adapter is rebuilt.
					SharedPrefsUtil.putValue(curActivity, "read_mem"+ProductRef.select_type, isChecked);
					break;
				case NFC_CLEAR_MEN:
					SharedPrefsUtil.putValue(curActivity, "clear_mem"+ProductRef.select_type, isChecked);
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Builds the alarm bit mask from ProductRef.isSelected.
		 * 
		 * @return the selected alarm bits
		 */
		public int getAlarmSelect() {

			// Only REMINDER1 contributes, so the result is 0x08 when that row is checked and 0
			// otherwise; the clock bit is never added here.
			int select = 0;
			for( INIT_ITEM item : INIT_ITEM.values()) {
				switch(item) {
					case REMINDER1:
						boolean status = ProductRef.isSelected.get(item.ordinal());
						if( status) select |= 0x08;
						break;
					default:
						break;
				}
			}
			return select;
		}

		public int getCount() {
			return tArrayList.size();
		}

		public Object getItem(int position) {
			return tArrayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			ImageView titelImageView;
			TextView textViewAlarmTime;
			TextView dataTextView;
			CheckBox selectCheck;
			CheckBox unitCheck;
			TextView kPaTextView;
			RelativeLayout background;
			Drawable dr1,dr2;
		}

		/**
		 * Reuses convertView and its ViewHolder when the list recycles a view; because that view
		 * may still show another row, every branch sets the visibility of all text views and
		 * checkboxes.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			AlarmDataBase alarmString = tArrayList.get(position);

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
				// Both alternating backgrounds are loaded once per inflated view and kept in the
				// holder instead of on every bind.
				holder.dr1 = parent.getResources().getDrawable(
						R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(
						R.drawable.history_bg2);

				// Text size and icon size come from ProductRef and are applied only when a view is
				// first inflated, since recycled views keep them.
				holder.textViewAlarmTime.setTextSize(ProductRef.litTitleSize);
				holder.dataTextView.setTextSize(ProductRef.litTitleSize);
				holder.kPaTextView.setTextSize(ProductRef.litTitleSize);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ProductRef.titleImg[0], ProductRef.titleImg[1]);
				holder.titelImageView.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titelImageView.setImageResource(alarmString.getResId());
			holder.dataTextView.setTextColor(Color.BLUE);
			// Even positions get the first background and odd positions the second, which gives
			// the striped rows.
			if (position % 2 == 0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);

			INIT_ITEM item = INIT_ITEM.values()[position];
			switch (item) {
			case DATE:
				holder.textViewAlarmTime.setText(alarmString.dateString());
				holder.dataTextView.setText("DATE :");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				break;
			case TIME:
				holder.textViewAlarmTime.setText(alarmString
						.alarmString(ProductRef.is24Hour));
				holder.dataTextView.setText("TIME :");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				break;
			// Shows the alarm hour and minute that initData copied into time[2], formatted by
			// ProductRef.is24Hour.
			case REMINDER1:
				holder.dataTextView.setText("REMINDER:");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				holder.textViewAlarmTime.setText(alarmString
						.alarmString(ProductRef.is24Hour));
				break;
			case UNIT:
				holder.dataTextView.setText("SCALE :");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				if( ProductRef.Scale )
					holder.textViewAlarmTime.setText("℃");
				else
					holder.textViewAlarmTime.setText("℉");
				break;				
			// These three rows share one layout: a label, a visible checkbox and hidden time text;
			// the inner switch only picks the label.
			case CLOCK:
			case NFC_READ_MEM:
			case NFC_CLEAR_MEN: /* clock switch and NFC memory read and clear */
				switch(item)
				{
				case CLOCK:		holder.dataTextView.setText("CLOCK ON:");	break;
				case NFC_READ_MEM:	holder.dataTextView.setText("READ DATA:");	break;
				case NFC_CLEAR_MEN:	holder.dataTextView.setText("CLEAR DATA:");	break;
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
			// setChecked can fire the listener, which reads the id to choose a row; setting the id
			// first makes that callback update this row and not the one the recycled view showed
			// before.
			holder.selectCheck.setId(position);
			holder.unitCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
			holder.unitCheck.setId(10 + position);
			// Restores this row's stored state, so a recycled checkbox does not keep the previous
			// row's tick.
			holder.selectCheck.setChecked(ProductRef.isSelected.get(position));

			return convertView;
		}
	}
}
