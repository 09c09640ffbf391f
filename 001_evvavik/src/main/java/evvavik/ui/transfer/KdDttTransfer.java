/*
 * Builds a short settings list of date, time and temperature-scale rows on a ListActivity. A click
 * on the scale row flips ProductRef.Scale and saves it under "kdunit". initData sets the shared
 * curActivity, fills the rows from the inherited time array and installs a private ListAdapter.
 * Row positions equal INIT_ITEM ordinals, and getView and the click handler map positions back
 * through values()[position]. The adapter seeds ProductRef.isSelected for each constant and reads
 * the CLEAR_DATA state from a select_type-suffixed preference that its checkbox listener writes
 * back.
 */
package evvavik.ui.transfer;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.List;

import evvavik.com.frame.AlarmDataBase;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class KdDttTransfer extends TransferPage {

	/**
	 * Only DATE, TIME and UNIT add an entry, so the list holds three rows at positions 0, 1 and 2,
	 * matching those ordinals.
	 */
	@Override
	public void initData(ListActivity curPage, float SCALE) {

		super.initData(curPage, SCALE);

		ArrayList<AlarmDataBase> tArrayList = new ArrayList<AlarmDataBase>();
		// Must be set before the adapter is created, since its constructor reads curActivity to
		// load the CLEAR_DATA preference.
		curActivity = curPage;

		for( INIT_ITEM item : INIT_ITEM.values()) {
			switch (item) {
			case DATE:
				// time is indexed by ordinal: time[0] feeds the date row and time[1] the time row.
				tArrayList.add(new AlarmDataBase(R.drawable.view_list_date, time[item.ordinal()]));
				break;
			case TIME:
				tArrayList.add(new AlarmDataBase(R.drawable.view_list_clock, time[item.ordinal()]));
				break;
			case UNIT:
				tArrayList.add(new AlarmDataBase(R.drawable.view_list_cf));
				break;
			default:
				break;
			}
		}

		lanAdpter = new ListAdapter(curPage, tArrayList);

		curPage.setListAdapter(lanAdpter);

	}

	/**
	 * Only the UNIT row reacts: it flips ProductRef.Scale, saves it, and sets
	 * ProductRef.refashScreen; getView then shows ℃ for true and ℉ for false.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		switch( INIT_ITEM.values()[position] ) {
		case UNIT:
			ProductRef.Scale = !ProductRef.Scale;
			SharedPrefsUtil.putValue(curActivity, "kdunit", ProductRef.Scale);
			ProductRef.refashScreen = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Constant order fixes both the row positions and the isSelected keys; CLEAR_DATA has ordinal
	 * 3.
	 */
	enum INIT_ITEM {
		DATE, TIME, UNIT, CLEAR_DATA
	}
	
	private class ListAdapter extends BaseAdapter {
		private Context mContext;
		private List<AlarmDataBase> mData;
		private LayoutInflater mInflater;

		public ListAdapter(Context context, List<AlarmDataBase> listData) {
			mContext = context;
			mData = listData;
			mInflater = LayoutInflater.from(context);
			// Puts a state for all four ordinals; only CLEAR_DATA reads a stored value, defaulting
			// to false, and the other three start false.
			for( INIT_ITEM item : INIT_ITEM.values()) {
	 			boolean status = false;
	 			switch(item){
				case CLEAR_DATA:
					status = SharedPrefsUtil.getValue(curActivity, "clear_mem"+ProductRef.select_type, false);	break;
	 			default: break;
				}
	            ProductRef.isSelected.put(item.ordinal(), status);
			}
		}

		/**
		 * Resolves the row from the checkbox id that getView sets and saves only the CLEAR_DATA
		 * state; it does not update isSelected.
		 */
		CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				INIT_ITEM item = INIT_ITEM.values()[buttonView.getId()];
				switch(item)
				{
					case CLEAR_DATA:
						SharedPrefsUtil.putValue(curActivity, "clear_mem"+ProductRef.select_type, isChecked);
						break;
					default:
						break;
				}
			}
		};

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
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
		}

		/**
		 * Reuses convertView through its ViewHolder; each branch sets the visibility of every
		 * widget, so a recycled view does not keep another row's layout.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			AlarmDataBase alarmString = (AlarmDataBase) getItem(position);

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

			// Picks the background by position parity, with even rows getting the first resource,
			// and sets it from the resource on every bind.
			holder.background.setBackgroundResource(position % 2 == 0 ? R.drawable.history_bg1
					: R.drawable.history_bg2);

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
			case UNIT:
				holder.dataTextView.setText("SCALE :");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				
				holder.textViewAlarmTime.setText(ProductRef.Scale ? "℃" : "℉");
				break;
			case CLEAR_DATA: /* for NFC memory clear */
				holder.dataTextView.setText("CLEAR DATA:");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.unitCheck.setVisibility(View.INVISIBLE);
				holder.kPaTextView.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}

			holder.selectCheck.setOnCheckedChangeListener(occl);
			// The id is set before setChecked because setChecked can fire occl, which finds the
			// row from the id; this keeps a recycled checkbox from acting on the row it showed
			// before.
			holder.selectCheck.setId(position);
			holder.selectCheck.setChecked(ProductRef.isSelected.get(position));

			return convertView;
		}
	}	
}
