/*
 * Builds a six-row settings list for a ListActivity and reacts to row taps and checkbox toggles.
 * initData adds one AlarmDataBase per INIT_ITEM in enum order and installs ListAdapter, whose
 * constructor loads the three toggle states from SharedPrefsUtil into ProductRef.isSelected.
 * getView renders each row from that map, and the checkbox listener writes changes back to the map
 * and to preferences keyed by ProductRef.select_type. Tapping the scale row flips
 * ProductRef.Scale, saves it and raises ProductRef.refashScreen; the other rows ignore taps.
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
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou8001an.R;

public class KdTransferOral extends TransferPage{

	/**
	 * Declaration order is the row order: each ordinal is also the list position, the
	 * ProductRef.isSelected key and the checkbox id, so reordering or inserting a constant shifts
	 * all three together.
	 */
	public enum INIT_ITEM {DATE,TIME,UNIT,LEFT_HANDED,NFC_READ_MEM,NFC_CLEAR_MEN};

	@Override
	public void initData(ListActivity activity, float w) {
		super.initData(activity, w);
		Vector<AlarmDataBase> profile_data_list = new Vector<AlarmDataBase>();

		// curActivity must be set before the adapter is built, since the adapter's constructor and
		// listener read and write preferences through it rather than through their own activity
		// field.
		curActivity = activity;

		// Rows are added in enum order so that position n always holds INIT_ITEM.values()[n]; DATE
		// and TIME carry the first two entries of the inherited time array, and the three toggle
		// rows pass true.
		for (INIT_ITEM ITEM : INIT_ITEM.values()) { 
			switch (ITEM) {
			case DATE:
				profile_data_list.add(new AlarmDataBase(R.drawable.view_list_date,time[0]));
				break;
			case TIME:
				profile_data_list.add(new AlarmDataBase(R.drawable.view_list_clock,time[1]));
				break;
			case UNIT:				
				profile_data_list.add(new AlarmDataBase(R.drawable.view_list_cf));
				break;
			case LEFT_HANDED:
				profile_data_list.add(new AlarmDataBase(R.drawable.lhand,true));
				break;
			case NFC_READ_MEM:
				profile_data_list.add(new AlarmDataBase(R.drawable.transfer_in,true));
				break;
			case NFC_CLEAR_MEN:
				profile_data_list.add(new AlarmDataBase(R.drawable.clear_mem,true));
				break;
			}
		}

		ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(activity, "alarm_status_kd", 0);
		
		lanAdpter = new ListAdapter(activity, profile_data_list,ProductRef.ALARM_ON_OFF_KD);

		activity.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Position maps straight back to the enum because initData added exactly one row per
		// constant, in order.
		INIT_ITEM ITEM = INIT_ITEM.values()[position];
		switch (ITEM) {
		case UNIT:
			// Example: Scale true, rendered as ℃ by getView, becomes false and is saved under
			// "kdunit"; once the row is redrawn it shows ℉.
			ProductRef.Scale=!ProductRef.Scale;
			SharedPrefsUtil.putValue(curActivity, "kdunit" , ProductRef.Scale);
			ProductRef.refashScreen = true;
			break;
		default:

			break;
		}
	}

	/**
	 * Being static, it reaches the page only through static state such as curActivity and
	 * ProductRef; ProductRef.isSelected is the one checked-state store shared by getView and the
	 * listener.
	 */
	static class ListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Vector<AlarmDataBase> data;
		Activity activity = null;

		/**
		 * One listener serves every row: the checkbox id, set in getView to the row position,
		 * picks the enum constant; the new state goes into ProductRef.isSelected and, for the
		 * three toggle rows, into preferences under a key ending in the current
		 * ProductRef.select_type.
		 */
		CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener= new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				INIT_ITEM ITEM = INIT_ITEM.values()[buttonView.getId()];
				ProductRef.isSelected.put(ITEM.ordinal(), isChecked);
				switch (ITEM) {
				case LEFT_HANDED:
					SharedPrefsUtil.putValue(curActivity,"left_hamd" + ProductRef.select_type, isChecked);
					break;
				case NFC_READ_MEM:
					SharedPrefsUtil.putValue(curActivity,"read_mem" + ProductRef.select_type, isChecked);
					break;
				case NFC_CLEAR_MEN:
					SharedPrefsUtil.putValue(curActivity,"clear_mem" + ProductRef.select_type, isChecked);
					break;
				}
			}
		};


		public ListAdapter(Context context, Vector<AlarmDataBase> data,int ststus) {
			this.mInflater = LayoutInflater.from(context);
			this.data = data;
			activity = (Activity)context;

			// Seeds a state for every constant so each row position has an entry before getView
			// reads it: DATE, TIME and UNIT get false, and each toggle gets its stored value, or
			// true when none is stored.
			for (INIT_ITEM ITEM : INIT_ITEM.values()) { 
				boolean ckecked = false;
				switch (ITEM) {
				case LEFT_HANDED:
					ckecked = SharedPrefsUtil.getValue(curActivity,"left_hamd" + ProductRef.select_type, true);
					break;
				case NFC_READ_MEM:
					ckecked = SharedPrefsUtil.getValue(curActivity,"read_mem" + ProductRef.select_type, true);
					break;
				case NFC_CLEAR_MEN:
					ckecked = SharedPrefsUtil.getValue(curActivity,"clear_mem" + ProductRef.select_type, true);
					break;
				}
				ProductRef.isSelected.put(ITEM.ordinal(),ckecked);
			}
		}
		
		public int getAlarmSelect() {
			int Select = 0;
			return Select;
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

			AlarmDataBase dataprofile = data.get(position);
			ViewHolder holder;
			if (convertView == null){
				convertView = mInflater.inflate(R.layout.kp_view_list_alarm_item, null);
				holder = new ViewHolder();
				holder.textViewAlarmTime = (TextView) convertView.findViewById(R.id.TextViewAlarmTime);
				holder.selectCheck   	 = (CheckBox) convertView.findViewById(R.id.checkBoxSelect);
				holder.unitCheck   	     = (CheckBox) convertView.findViewById(R.id.checkBoxCF);
				holder.titelImageView    = (ImageView) convertView.findViewById(R.id.imageViewTitle);
				holder.dataTextView		 = (TextView) convertView.findViewById(R.id.textViewData);
				holder.kPaTextView		 = (TextView) convertView.findViewById(R.id.textViewUnit);
				holder.background		 = (RelativeLayout) convertView.findViewById(R.id.itemList);
				// Both backgrounds are loaded once per inflated view and kept in the holder, so a
				// recycled view skips these resource lookups.
				holder.dr1				 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2				 = parent.getResources().getDrawable(R.drawable.history_bg2);

				holder.textViewAlarmTime.setTextSize(ProductRef.litTitleSize);
				holder.dataTextView.setTextSize(ProductRef.litTitleSize);
				holder.kPaTextView.setTextSize(ProductRef.litTitleSize);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ProductRef.titleImg[0],ProductRef.titleImg[1]);
				holder.titelImageView.setLayoutParams(params);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.titelImageView.setImageResource(dataprofile.getResId());
			holder.dataTextView.setTextColor(Color.BLUE);
			// Even positions get the first background and odd ones the second, e.g. DATE(0) bg1,
			// TIME(1) bg2, UNIT(2) bg1.
			if(position%2==0){
				holder.background.setBackgroundDrawable(holder.dr1);
			}else{
				holder.background.setBackgroundDrawable(holder.dr2);
			}

			INIT_ITEM ITEM = INIT_ITEM.values()[position];
			switch (ITEM) {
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
				// Scale true shows Celsius and false Fahrenheit; onListItemClick is what toggles
				// it.
				if(ProductRef.Scale){
					holder.textViewAlarmTime.setText("℃");
				}else{
					holder.textViewAlarmTime.setText("℉");
				}
				break;
			case LEFT_HANDED:
				holder.dataTextView.setText("LEFT HAND:");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.VISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				break;	
			case NFC_READ_MEM:
			case NFC_CLEAR_MEN:
				switch (ITEM) {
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
			}
			// The id must be reassigned before setChecked: a recycled checkbox still carries the
			// previous row's id, and setChecked fires the listener when the state differs, which
			// would then write this row's state under the old row's key.
			holder.selectCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
			holder.selectCheck.setId(position);
			holder.unitCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
			holder.unitCheck.setId(position + 10);
			// The state comes from the shared map rather than from the view, so a recycled
			// checkbox shows this row's stored value.
			holder.selectCheck.setChecked(ProductRef.isSelected.get(position));

			return convertView;
		}

		private class ViewHolder{
			TextView textViewAlarmTime;
			TextView dataTextView;
			TextView kPaTextView;
			CheckBox selectCheck;
			CheckBox unitCheck;
			ImageView titelImageView;
			RelativeLayout background;
			Drawable dr1;
			Drawable dr2;
		}

	}



	/**
	 * Draws nothing; the page's content is shown entirely through the list rows.
	 */
	@Override
	public void doDraw(Canvas canvas) {

	}
}
