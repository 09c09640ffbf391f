/*
 * Builds the settings list for one device mode and keeps each row's on/off choice and value in
 * stored preferences. initData turns the mode in ProductRef.KdRfcType into a CBT_DISPLAY_TYPE,
 * whose enum constant names give the ordered item keys. It then creates one AlarmDataBase per
 * displayed item and installs a ListAdapter that binds each row by its item key. Checkbox changes
 * go through one shared listener into ProductRef.isSelected and preferences. Row clicks toggle the
 * unit, open time pickers or open the temperature dialog, and mostly set ProductRef.refashScreen
 * afterwards.
 */
package evvavik.ui.transfer;

import static evvavik.ui.transfer.KdCbtTransfer.INIT_ITEM.*;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import evvavik.com.frame.AlarmDataBase;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.dialog.DisinfectionTimePickerDialogFragment;
import evvavik.dialog.TimepickerDialogFragment;
import evvavik.kd.KdFunc;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

public class KdCbtTransfer extends TransferPage
{
	private static boolean		isShowUid		= false;
	/**
	 * Holds the next-serving time as a 24-hour "HH:mm" string, such as "07:30", both when parsing
	 * and when storing it.
	 */
	private SimpleDateFormat	fmt				= new SimpleDateFormat("HH:mm");
	/**
	 * Static so the static nested adapter can read it; it stays null until initData runs, so the
	 * adapter must not be built before that.
	 */
	private static CBT_DISPLAY_TYPE displayType;
	
	/**
	 * Maps row positions to item keys by index: the row at position p is described by
	 * displayType.getItemStringList().get(p), while data supplies its icon and date or time text.
	 */
	static class ListAdapter extends BaseAdapter
	{
		CompoundButton.OnCheckedChangeListener	myOnCheckedChangeListener;
		
		private LayoutInflater	mInflater;
		
		private Vector<AlarmDataBase>	data;
		
		Activity	activity;
		
		/**
		 * Reads displayType and curActivity, so both must be set before construction, as initData
		 * does.
		 */
		public ListAdapter(Context context, Vector<AlarmDataBase> vAlarmData, int alarmOnOff)
		{
			// One listener serves every row; it finds the item from the checkbox id, which getView
			// sets to the row position.
			myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Updates the shared map first, so a recycled row rebinding through getView
					// reads the latest state.
					ProductRef.isSelected.put(buttonView.getId(), isChecked);
					switch (displayType.getItemStringList().get(buttonView.getId())){
						case INIT_ITEM_NFC_READ_MEM:
							SharedPrefsUtil.putValue(curActivity, "read_mem" + ProductRef.select_type, isChecked);
							break;
						case INIT_ITEM_NFC_CLEAR_MEM:
							SharedPrefsUtil.putValue(curActivity, "clear_mem" + ProductRef.select_type, isChecked);
							break;
						case INIT_ITEM_REMINDER_TEMPERATURE:
							SharedPrefsUtil.putValue(curActivity, "reminder_temperature_checked", isChecked);
							break;
						case INIT_ITEM_LEFT_HANDED:
							SharedPrefsUtil.putValue(curActivity, "left_hamd" + ProductRef.select_type, isChecked);
							break;
						case INIT_ITEM_ALARM_NEXT_SERVING:
							SharedPrefsUtil.putValue(curActivity, "alarm_next_serving_checked", isChecked);
							break;
						case INIT_ITEM_DISINFECT:
							SharedPrefsUtil.putValue(curActivity, "disinfect_checked", isChecked);
							break;
						case INIT_ITEM_REMINDER_MAKING:
							SharedPrefsUtil.putValue(curActivity, "reminder_making_checked", isChecked);
							break;
						case INIT_ITEM_REMINDER_SERVING:
							SharedPrefsUtil.putValue(curActivity, "reminder_serving_checked", isChecked);
							break;
						case INIT_ITEM_REMINDER_DIAPER:
							SharedPrefsUtil.putValue(curActivity, "reminder_diaper_checked", isChecked);
							break;
								
					}
				}
			};
			mInflater = LayoutInflater.from( context );
			
			data = vAlarmData;
			
			activity = (Activity) context;
			
			// Seeds isSelected with the stored state of every item, indexed by the item's place in
			// the list, so getView can restore each checkbox by position.
			int n = 0;
			for(String items : displayType.getItemStringList())
			{
				boolean isSelect = false;
				switch(items){
					case INIT_ITEM_NFC_CLEAR_MEM:
						// Clear-memory defaults to unchecked; every other stored toggle defaults
						// to checked. Items with no stored toggle (DATE, TIME, UNIT) get false.
						isSelect = SharedPrefsUtil.getValue(curActivity, "clear_mem" + ProductRef.select_type, false);
						break;
					case INIT_ITEM_NFC_READ_MEM:
						isSelect = SharedPrefsUtil.getValue(curActivity, "read_mem" + ProductRef.select_type, true);
						break;
					case INIT_ITEM_REMINDER_TEMPERATURE:
						isSelect = SharedPrefsUtil.getValue(curActivity, "reminder_temperature_checked", true);
						break;
					case INIT_ITEM_LEFT_HANDED:
						isSelect = SharedPrefsUtil.getValue(curActivity, "left_hamd" + ProductRef.select_type, true);
						break;
					case INIT_ITEM_ALARM_NEXT_SERVING:
						isSelect = SharedPrefsUtil.getValue(curActivity, "alarm_next_serving_checked", true);
						break;
					case INIT_ITEM_DISINFECT:
						isSelect = SharedPrefsUtil.getValue(curActivity, "disinfect_checked", true);
						break;
					case INIT_ITEM_REMINDER_MAKING:
						isSelect = SharedPrefsUtil.getValue(curActivity, "reminder_making_checked", true);
						break;
					case INIT_ITEM_REMINDER_SERVING:
						isSelect = SharedPrefsUtil.getValue(curActivity, "reminder_serving_checked", true);
						break;
					case INIT_ITEM_REMINDER_DIAPER:
						isSelect = SharedPrefsUtil.getValue(curActivity, "reminder_diaper_checked", true);
						break;
				}
				// n counts every item, including those with no checkbox, so map keys line up with
				// item-list positions.
				ProductRef.isSelected.put(n, isSelect);
				n++;
			}
		}
		
		/**
		 * The row count follows data, not the item list; initData adds no data for
		 * ALARM_NEXT_SERVING or DISINFECT, so items without a data entry get no row.
		 */
		public int getCount()
		{
			return data.size();
		}
		
		public Object getItem( int position )
		{
			return data.get( position );
		}
		
		public long getItemId( int position )
		{
			return position;
		}

		/**
		 * Reuses or inflates a row, then chooses its label, visible widgets and value text from
		 * the item key at this position.
		 */
		public View getView( final int position, View convertView, ViewGroup parent )
		{
			final AlarmDataBase dataBase = data.get( position );
			
			ViewHolder holder;
			// Views are looked up and sized only when a row is first inflated; recycled rows reuse
			// the holder stored in the tag.
			if ( convertView == null )
			{
				convertView = mInflater.inflate( R.layout.kp_view_list_alarm_item, null );
				
				holder = new ViewHolder();
				
				holder.textViewAlarmTime = (TextView) convertView.findViewById( R.id.TextViewAlarmTime );
				
				holder.selectCheck = (CheckBox) convertView.findViewById( R.id.checkBoxSelect );
				holder.unitCheck = (CheckBox) convertView.findViewById( R.id.checkBoxCF );
				holder.titelImageView = (ImageView) convertView.findViewById( R.id.imageViewTitle );
				holder.dataTextView = (TextView) convertView.findViewById( R.id.textViewData );
				holder.kPaTextView = (TextView) convertView.findViewById( R.id.textViewUnit );
				holder.background = (RelativeLayout) convertView.findViewById( R.id.itemList );
				
				// Both backgrounds are loaded per inflated row so the even/odd choice below only
				// swaps references.
				holder.dr1 = parent.getResources().getDrawable( R.drawable.history_bg1 );
				holder.dr2 = parent.getResources().getDrawable( R.drawable.history_bg2 );
				
				holder.textViewAlarmTime.setTextSize( ProductRef.litTitleSize );
				holder.dataTextView.setTextSize( ProductRef.litTitleSize );
				holder.kPaTextView.setTextSize( ProductRef.litTitleSize );
				
				// ProductRef.titleImg holds the icon's width at index 0 and height at index 1.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( ProductRef.titleImg[0], ProductRef.titleImg[1] );
				holder.titelImageView.setLayoutParams( layoutParams );
				
				convertView.setTag( holder );
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.titelImageView.setImageResource( dataBase.getResId() );
			holder.dataTextView.setTextColor(Color.BLUE);
			// Even positions use the first background and odd positions the second, giving
			// alternating stripes.
			holder.background.setBackgroundDrawable((position % 2 == 0) ? holder.dr1 : holder.dr2);
			// Rebuilt from the enum on every bind; the switch labels below match because the enum
			// constant names equal the INIT_ITEM strings.
			String item = displayType.getItemStringList().get(position);
			switch(item){
				case INIT_ITEM_DATE:
					holder.textViewAlarmTime.setText(dataBase.dateString());
					holder.dataTextView.setText( "DATE :" );
					holder.dataTextView.setVisibility( View.VISIBLE );
					holder.textViewAlarmTime.setVisibility(View.VISIBLE);
					holder.unitCheck.setVisibility(View.INVISIBLE);
					holder.selectCheck.setVisibility(View.INVISIBLE);
					holder.kPaTextView.setVisibility(View.INVISIBLE);					
					break;
				case INIT_ITEM_TIME:
					holder.textViewAlarmTime.setText(dataBase.alarmString(ProductRef.is24Hour));
					holder.dataTextView.setText( "TIME :" );
					holder.dataTextView.setVisibility( View.VISIBLE );
					holder.textViewAlarmTime.setVisibility(View.VISIBLE);
					holder.unitCheck.setVisibility(View.INVISIBLE);
					holder.selectCheck.setVisibility(View.INVISIBLE);
					holder.kPaTextView.setVisibility(View.INVISIBLE);
					break;
				case INIT_ITEM_LEFT_HANDED:
					holder.dataTextView.setText( "LEFT HAND:" );
					holder.dataTextView.setVisibility( View.VISIBLE );
					holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
					holder.selectCheck.setVisibility(View.VISIBLE);
					holder.unitCheck.setVisibility(View.INVISIBLE);
					holder.kPaTextView.setVisibility(View.INVISIBLE);
					break;
				case INIT_ITEM_NFC_READ_MEM:
				case INIT_ITEM_NFC_CLEAR_MEM:
					switch(item){
						case INIT_ITEM_NFC_READ_MEM:
							holder.dataTextView.setText("READ DATA:");
							break;
						case INIT_ITEM_NFC_CLEAR_MEM:
							holder.dataTextView.setText("CLEAR DATA:");
							break;
					}
					holder.dataTextView.setVisibility( View.VISIBLE );
					holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
					holder.selectCheck.setVisibility(View.VISIBLE);
					holder.unitCheck.setVisibility(View.INVISIBLE);
					holder.kPaTextView.setVisibility(View.INVISIBLE);
					break;
				case INIT_ITEM_UNIT:
					holder.dataTextView.setText( "SCALE :" );
					holder.dataTextView.setVisibility( View.VISIBLE);
					holder.textViewAlarmTime.setVisibility(View.VISIBLE);
					holder.selectCheck.setVisibility(View.INVISIBLE);
					holder.unitCheck.setVisibility(View.INVISIBLE);
					holder.kPaTextView.setVisibility(View.INVISIBLE);
					// ProductRef.Scale true means Celsius (U+2103), false means Fahrenheit
					// (U+2109).
					if(ProductRef.Scale){
						holder.textViewAlarmTime.setText("\u2103");
					}else{
						holder.textViewAlarmTime.setText("\u2109");
					}
					break;
				case INIT_ITEM_REMINDER_TEMPERATURE:
				case INIT_ITEM_REMINDER_MAKING:
				case INIT_ITEM_REMINDER_SERVING:
					String label = "";
					String valKey = "";
					String fkey = "";
					// Temperatures are kept as tenths of a degree: 375 is 37.5 °C and 995 is 99.5
					// °F. The making and serving cases override these defaults.
					int defC = 375;
					int defF = 995;
					switch (item){
						case INIT_ITEM_REMINDER_TEMPERATURE:
							label = "REMINDER :";
							valKey = "reminder_temperature";
							fkey = "reminder_temperature_f";
							break;
						case INIT_ITEM_REMINDER_MAKING:
							label = "MAKING :";
							valKey = "reminder_making";
							fkey = "reminder_making_f";
							defC = 700;
							defF = 1580;
							break;
						case INIT_ITEM_REMINDER_SERVING:
							label = "SERVING :";
							valKey = "reminder_serving";
							fkey = "reminder_serving_f";
							defC = 370;
							defF = 986;
							break;
						default: break;
					}
					holder.dataTextView.setText(label);
					holder.dataTextView.setVisibility(View.VISIBLE);
					holder.textViewAlarmTime.setVisibility(View.VISIBLE);
					holder.selectCheck.setVisibility(View.VISIBLE);
					holder.unitCheck.setVisibility(View.INVISIBLE);
					holder.kPaTextView.setVisibility(View.INVISIBLE);
					
					int val = 0;
					// Celsius and Fahrenheit values sit under separate keys, each with its own
					// range. SelectMode 0 gives the narrow range, any other value the wide one.
					// The limits are written to shared ProductRef fields on every bind.
					if(ProductRef.Scale){
						val = SharedPrefsUtil.getValue(activity, valKey, defC);
						if(KdRef.SelectMode == 0){
							ProductRef.maxtmp = 439;
							ProductRef.mintmp = 320;
							ProductRef.defaultTmp = 375;
						}else{
							ProductRef.maxtmp = 1000;
							ProductRef.mintmp = 0;
							ProductRef.defaultTmp = 375;
						}
					}else{
						val = SharedPrefsUtil.getValue(activity, fkey, defF);
						if(KdRef.SelectMode == 0){
							ProductRef.maxtmp = 1110;
							ProductRef.mintmp = 896;
							ProductRef.defaultTmp = 995;
						}else{
							ProductRef.maxtmp = 2120;
							ProductRef.mintmp = 320;
							ProductRef.defaultTmp = 995;
						}
					}
					
					// Clamps into the current range: a stored 450 in Celsius with SelectMode 0
					// becomes 439, while 300 becomes 320.
					if(val>ProductRef.maxtmp){
						val = ProductRef.maxtmp;
					}else if(val<ProductRef.mintmp){
						val = ProductRef.mintmp;
					}
					
					// Writes the clamped value back, so an out-of-range stored value is corrected
					// once the row is shown.
					if(ProductRef.Scale){
						SharedPrefsUtil.putValue(activity, valKey, val);
						// Dividing by 10d gives a double, so 375 is shown as "37.5 ℃" rather than
						// an integer.
						holder.textViewAlarmTime.setText(val/10d + " \u2103");
					}else{
						SharedPrefsUtil.putValue(activity, fkey, val);
						holder.textViewAlarmTime.setText(val/10d + " \u2109");
					}
					break;
				case INIT_ITEM_ALARM_NEXT_SERVING:
					holder.dataTextView.setText("NEXT SERVING :");
					holder.dataTextView.setVisibility(View.VISIBLE);
					holder.textViewAlarmTime.setVisibility(View.VISIBLE);
					holder.selectCheck.setVisibility(View.VISIBLE);
					holder.unitCheck.setVisibility(View.INVISIBLE);
					holder.kPaTextView.setVisibility(View.INVISIBLE);
					
					holder.textViewAlarmTime.setText(dataBase.alarmString(ProductRef.is24Hour));
					break;
				case INIT_ITEM_DISINFECT:
					holder.dataTextView.setText("DISINFECT :");
					holder.dataTextView.setVisibility(View.VISIBLE);
					holder.textViewAlarmTime.setVisibility(View.VISIBLE);
					holder.selectCheck.setVisibility(View.VISIBLE);
					holder.unitCheck.setVisibility(View.INVISIBLE);
					holder.kPaTextView.setVisibility(View.INVISIBLE);
					
					// Duration is stored in minutes under "disinfect", defaulting to 30, the same
					// default the click handler gives the picker.
					holder.textViewAlarmTime.setText(SharedPrefsUtil.getValue(curActivity, "disinfect", 30) + " minutes");
					break;
				case INIT_ITEM_REMINDER_DIAPER:
					holder.dataTextView.setText("REMINDER :");
					holder.dataTextView.setVisibility(View.VISIBLE);
					holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
					holder.selectCheck.setVisibility(View.VISIBLE);
					holder.unitCheck.setVisibility(View.INVISIBLE);
					holder.kPaTextView.setVisibility(View.INVISIBLE);
					break;
			}
			
			// The listener and id are set before setChecked: if setChecked changes the state, the
			// listener fires with this row's id and rewrites the same value, not the entry of the
			// row this view last showed.
			holder.selectCheck.setOnCheckedChangeListener( myOnCheckedChangeListener );
			holder.selectCheck.setId( position );
			
			holder.unitCheck.setOnCheckedChangeListener( myOnCheckedChangeListener );
			// Offset by 10 so its id differs from every select-box id; the longest item list here
			// has seven entries.
			holder.unitCheck.setId( position + 10 );
			
			// isSelected is filled in the constructor, with one entry per item in list order, and
			// kept in step by the listener.
			holder.selectCheck.setChecked( ProductRef.isSelected.get(position) );
			
			return convertView;
		}
		
		/**
		 * Caches a row's child views and its two background drawables in the row's tag, avoiding
		 * repeated findViewById calls.
		 */
		private class ViewHolder
		{
			CheckBox	selectCheck;
			TextView	textViewAlarmTime;
			CheckBox	unitCheck;
			ImageView	titelImageView;
			TextView	dataTextView;
			TextView	kPaTextView;
			RelativeLayout background;
			Drawable dr1;
			Drawable dr2;
		}
	}
	
	public void doDraw( Canvas canvas )
	{
	}
	
	public void busIdelFunction( EvvaVikActivity activity, Messenger messenger, Message msg ) throws RemoteException
	{
		KdFunc.busIdelFunction(activity, messenger, msg);
	}
	
	/**
	 * Order matters: curActivity and displayType are set before the adapter is built, because its
	 * constructor reads both.
	 */
	public void initData( ListActivity curActivity, float scaleRatio )
	{
		super.initData(curActivity, scaleRatio);
		
		Vector<AlarmDataBase> vAlarmData = new Vector<>();
		
		// Stored in the static field so the static adapter and its listener can reach preferences.
		KdCbtTransfer.curActivity = curActivity;
		
		KdRef.resetKdRfcType(curActivity);
		
		// KdRef.resetKdRfcType runs first so ProductRef.KdRfcType holds the mode this type is
		// derived from.
		displayType = CBT_DISPLAY_TYPE.transKdRefModeToType(ProductRef.KdRfcType);
		
		// Appends data in item-list order so each data index matches the item at the same
		// position.
		for(String items : displayType.getItemStringList()){
			switch(items){
				case INIT_ITEM_DATE:
					vAlarmData.add( new AlarmDataBase( R.drawable.view_list_date, time[0] ) );
					break;
				case INIT_ITEM_TIME:
					vAlarmData.add( new AlarmDataBase( R.drawable.view_list_clock, time[1] ) );
					break;
				case INIT_ITEM_UNIT:
					vAlarmData.add( new AlarmDataBase( R.drawable.view_list_cf) );
					break;
				case INIT_ITEM_REMINDER_TEMPERATURE:
					vAlarmData.add( new AlarmDataBase(R.drawable.view_list_alarm, true) );
					break;
				case INIT_ITEM_LEFT_HANDED:
					vAlarmData.add(new AlarmDataBase(R.drawable.lhand, true));
					break;
				case INIT_ITEM_NFC_CLEAR_MEM:
					vAlarmData.add(new AlarmDataBase(R.drawable.clear_mem, true));
					break;
				case INIT_ITEM_NFC_READ_MEM:
					vAlarmData.add(new AlarmDataBase(R.drawable.transfer_in, true));
					break;
				// These two items get no data entry, so any item listed after them would be paired
				// with the wrong data entry.
				case INIT_ITEM_ALARM_NEXT_SERVING:
				case INIT_ITEM_DISINFECT:
					break;
				case INIT_ITEM_REMINDER_MAKING:
					vAlarmData.add(new AlarmDataBase(R.drawable.view_list_alarm, true));
					break;
				case INIT_ITEM_REMINDER_SERVING:
					vAlarmData.add(new AlarmDataBase(R.drawable.view_list_alarm, true));
					break;
				case INIT_ITEM_REMINDER_DIAPER:
					vAlarmData.add(new AlarmDataBase(R.drawable.status_humidity_6_1, true));
					break;
			}
		}
		// Read from "alarm_status_kd" with default 0 before being handed to the adapter.
		ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(curActivity, "alarm_status_kd", 0);
		
		lanAdpter = new ListAdapter(curActivity, vAlarmData, ProductRef.ALARM_ON_OFF_KD);
		
		curActivity.setListAdapter(lanAdpter);
	}
	
	public void handsetDetectFunction( EvvaVikActivity activity, Messenger messenger, Message msg ) throws RemoteException
	{
	}
	
	public void dataEncoderFunction( EvvaVikActivity activity, Messenger messenger, Message msg ) throws RemoteException
	{
	}
	
	/**
	 * Handles taps by item key; LEFT_HANDED, NFC and diaper rows are changed only through their
	 * checkboxes, not by tapping the row.
	 */
	public void onListItemClick( ListView l, View v, int position, long id )
	{
		String item = displayType.getItemStringList().get(position);
		switch(item) {
			case INIT_ITEM_UNIT:
				// Flips the unit, stores it under "kdunit", then sets refashScreen so the rows are
				// rebound with the other unit's keys and range.
				ProductRef.Scale = !ProductRef.Scale;
				SharedPrefsUtil.putValue(curActivity, "kdunit", ProductRef.Scale);
				ProductRef.refashScreen = true;
				break;
			case INIT_ITEM_ALARM_NEXT_SERVING:
				Calendar selectedCalendar = Calendar.getInstance();
				Calendar begCalendar = Calendar.getInstance();
				Calendar endCalendar = Calendar.getInstance();
				
				int year = selectedCalendar.get(Calendar.YEAR),
						month = selectedCalendar.get(Calendar.MONTH),
						day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
				Date d;
				try {
					// Falls back to the current time when nothing is stored and also when the
					// stored text does not parse as "HH:mm".
					d = this.fmt.parse(SharedPrefsUtil.getValue(curActivity, "alarm_next_serving", this.fmt.format(new Date())));
				} catch (ParseException e) {
					d = new Date();
				}
				// All three calendars use today's date; the picker is limited to 00:00:00 through
				// 23:59:59 of today and starts at the stored hour and minute.
				selectedCalendar.set(year, month, day, d.getHours(), d.getMinutes(), 0);
				begCalendar.set(year, month, day, 0, 0, 0);
				endCalendar.set(year, month, day, 23, 59, 59);
				
				TimepickerDialogFragment.newInstance(
						selectedCalendar,
						begCalendar,
						endCalendar,
						new TimepickerDialogFragment.OnPickTimeListener() {
							@Override
							public void onPickTime(Calendar picked) {
								// Only hour and minute matter, since fmt writes just "HH:mm"; a
								// pick of 18:05 is stored as "18:05".
								Date conv = new Date();
								conv.setHours(picked.get(Calendar.HOUR_OF_DAY));
								conv.setMinutes(picked.get(Calendar.MINUTE));
								
								SharedPrefsUtil.putValue(curActivity, "alarm_next_serving", fmt.format(conv));
								ProductRef.refashScreen = true;
							}
						}
				).show(ProductRef.cur_activity.getFragmentManager(), "dialog");
				break;
			case INIT_ITEM_DISINFECT:
				// Opens the duration picker at the stored minutes (30 when unset); the chosen
				// value replaces "disinfect" and refashScreen is set.
				DisinfectionTimePickerDialogFragment.newInstance(SharedPrefsUtil.getValue(curActivity, "disinfect", 30), new DisinfectionTimePickerDialogFragment.OnPickDisinfectionTimeListener() {
					@Override
					public void onPickDisinfectionTime(int time) {
						SharedPrefsUtil.putValue(curActivity, "disinfect", time);
						ProductRef.refashScreen = true;
					}
				}).show(ProductRef.cur_activity.getFragmentManager(), "dialog");
				break;
			case INIT_ITEM_REMINDER_TEMPERATURE:
			case INIT_ITEM_REMINDER_MAKING:
			case INIT_ITEM_REMINDER_SERVING:
				// The chosen item key is left in ProductRef so the shared SET_TEMP_VALUE dialog
				// knows which reminder it edits.
				ProductRef.KdRfcDialogSwitchRequest = item;
				DialogSwitch.info( (EvvaVikActivity) curActivity, POP.SET_TEMP_VALUE.ordinal() );
				break;
		}
	}
	
	/**
	 * The string constants are the item keys used in every switch and are imported statically at
	 * the top. Each nested enum lists, in row order, the items of one layout, and its constant
	 * names must equal those strings.
	 */
	public interface INIT_ITEM{
		String INIT_ITEM_LEFT_HANDED		=	"LEFT_HANDED";
		String INIT_ITEM_NFC_READ_MEM		=	"NFC_READ_MEM";
		String INIT_ITEM_NFC_CLEAR_MEM		=	"NFC_CLEAR_MEM";
		String INIT_ITEM_DATE				=	"DATE";
		String INIT_ITEM_TIME				=	"TIME";
		String INIT_ITEM_UNIT				=	"UNIT";
		String INIT_ITEM_REMINDER_TEMPERATURE
											=	"REMINDER_TEMPERATURE";
		String INIT_ITEM_ALARM_NEXT_SERVING	=	"ALARM_NEXT_SERVING";
		String INIT_ITEM_DISINFECT			=	"DISINFECT";
		String INIT_ITEM_REMINDER_MAKING	= 	"REMINDER_MAKING";
		String INIT_ITEM_REMINDER_SERVING	= 	"REMINDER_SERVING";
		String INIT_ITEM_REMINDER_DIAPER	=	"REMINDER_DIAPER";
		
		/**
		 * Constant order here is the row order on screen; adding or reordering constants moves
		 * rows and their stored-state positions.
		 */
		enum KD_15693{
			DATE,
			TIME,
			UNIT,
			LEFT_HANDED,
			NFC_READ_MEM,
			NFC_CLEAR_MEM,
		}
		
		enum TEMPERATURE_ALARM{
			DATE,
			TIME,
			UNIT,
			REMINDER_TEMPERATURE,
		}
		
		enum AMBIENT{
			DATE,
			TIME,
			UNIT,
		}
		
		enum LIQUID{
			DATE,
			TIME,
			UNIT,
			REMINDER_MAKING,
			REMINDER_SERVING,
			ALARM_NEXT_SERVING,
			DISINFECT,
		}
		
		enum DIAPER{
			DATE,
			TIME,
			UNIT,
			REMINDER_DIAPER,
		}
		
		ArrayList<String> getItemStringList();
	}
	
	/**
	 * Display types for the device modes; inheriting INIT_ITEM gives direct access to the key
	 * strings and requires getItemStringList.
	 */
	public enum CBT_DISPLAY_TYPE implements INIT_ITEM{
		STANDARD,
		AMBIENT,
		AXILLARY,
		FOREHEAD,
		LIQUID,
		ANIMMAL;
		
		//計畫的真值要從KdRef拿，所以這裡提供轉換
		public int transTypeToKdRefMode(){
			switch(this){
				case AMBIENT:
					return KdRef.MODE.AMBIENT.ordinal();
				case AXILLARY:
					return KdRef.MODE.AXILLARY.ordinal();
				case FOREHEAD:
					return KdRef.MODE.FOREHEAD.ordinal();
				case LIQUID:
					return KdRef.MODE.LIQUID.ordinal();
				case ANIMMAL:
					return KdRef.MODE.ANIMMAL.ordinal();
			}
			// STANDARD has no case above, so it returns -1; transKdRefModeToType maps any negative
			// mode back to STANDARD, keeping the round trip closed.
			return -1;
		}
		
		//將KdRef的值轉回自有的表達方式
		public static CBT_DISPLAY_TYPE transKdRefModeToType(int mode){
			// A non-negative mode is used as an index into KdRef.MODE.values(), so it must be
			// below the number of those constants.
			if(mode < 0){
				return CBT_DISPLAY_TYPE.STANDARD;
			}
			// Modes with no matching case below fall to the default and display as STANDARD.
			KdRef.MODE switchMode = KdRef.MODE.values()[mode];
			switch(switchMode){
				case AMBIENT:
					return CBT_DISPLAY_TYPE.AMBIENT;
				case AXILLARY:
					return CBT_DISPLAY_TYPE.AXILLARY;
				case FOREHEAD:
					return CBT_DISPLAY_TYPE.FOREHEAD;
				case LIQUID:
					return CBT_DISPLAY_TYPE.LIQUID;
				case ANIMMAL:
					return CBT_DISPLAY_TYPE.ANIMMAL;
				default: return CBT_DISPLAY_TYPE.STANDARD;
			}
		}
		
		/**
		 * AXILLARY and FOREHEAD share the TEMPERATURE_ALARM layout, and ANIMMAL uses DIAPER.
		 */
		@SuppressWarnings("rawtypes")
		Enum[] getInitItem(){
			switch(this) {
				case STANDARD:
					return INIT_ITEM.KD_15693.values();
				case AMBIENT:
					return INIT_ITEM.AMBIENT.values();
				case AXILLARY:
					return INIT_ITEM.TEMPERATURE_ALARM.values();
				case FOREHEAD:
					return INIT_ITEM.TEMPERATURE_ALARM.values();
				case LIQUID:
					return INIT_ITEM.LIQUID.values();
				case ANIMMAL:
					return INIT_ITEM.DIAPER.values();
			}
			// All six constants have a case above, so this null is not returned for the types
			// defined here.
			return null;
		}
		
		/**
		 * Returns a fresh list each call, so callers may not rely on getting the same instance
		 * twice.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public ArrayList<String> getItemStringList()
		{
			ArrayList<String> itemList = new ArrayList<>();
			Enum[] types = getInitItem();
			for(Enum v : types) {
				// These enums do not override toString, so it yields the constant name, for
				// example "REMINDER_DIAPER", matching the INIT_ITEM string.
				itemList.add(v.toString());
			}
			return itemList;
		}
	}
}
