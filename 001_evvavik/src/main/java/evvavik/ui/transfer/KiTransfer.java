/*
 * Runs the settings list for a thermometer product. It builds one row for each INIT_ITEM in enum
 * order, and leaves out the offset and read-memory rows unless the selected site is forehead or
 * ear. Because rows can be left out, itemAt maps a list position back to its item, and both click
 * handling and row drawing go through it. State is shared through static fields in ProductRef,
 * KiRef and KiFunc and through SharedPrefsUtil preferences. For example, getView sets the
 * temperature limits that the reminder dialog later reads, and click handlers raise
 * ProductRef.refashScreen. The three message callbacks hand their work to KiFunc.
 */
package evvavik.ui.transfer;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Map;
import java.util.Vector;

import evvavik.com.frame.AlarmDataBase;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

public class KiTransfer extends TransferPage {
	/**
	 * Declaration order sets both the row order built in initData and the index that itemAt and
	 * isEnabled use.
	 */
	public enum INIT_ITEM{
		DATE,
		TIME,
		MODE,
		SCALE,
		OFFSET,
		REMINDER,
		NFC_READ_MEM,
	};
	/**
	 * When the mode is not forehead or ear, OFFSET and NFC_READ_MEM are both dropped, so count is
	 * 5. Positions 0-3 map directly, and position 4 shifts to index 5, REMINDER. With all 7 rows
	 * no shift happens. A single shift is enough because the other optional row, NFC_READ_MEM, is
	 * last.
	 */
	private static INIT_ITEM itemAt(int position, int count) {
		if (count < INIT_ITEM.values().length && position >= INIT_ITEM.OFFSET.ordinal()) {
			position++;
		}
		return INIT_ITEM.values()[position];
	}
	@Override
	public void onListItemClick(ListView l, View viewItem, int position, long id) {
		// The adapter's current count tells itemAt whether the optional rows are present.
		INIT_ITEM item = itemAt(position, l.getAdapter().getCount());
		 switch(item) {
  		 // DATE, TIME and NFC_READ_MEM have no case, so clicking those rows does nothing here.
  		 case MODE:
  			 // Clears the measuring flags, the result id and both tempRam slots before
  			 // KiRef.rotateMode changes the site, then asks for a screen refresh.
  			 KiFunc.isMeasure=false;
  			 ProductRef.GET_TEMPER=false;
  			 ProductRef.RESULT_ID=0;
  			 KiFunc.tempRam[0]=0;
  			 KiFunc.tempRam[1]=0;
  			 KiRef.rotateMode(curActivity);
  			 ProductRef.refashScreen=true;
   			 break;
   		 case SCALE:
   			 // True means Celsius; getView shows ℃ when it is set. The choice is kept under
   			 // "ki_unit".
   			 ProductRef.Scale=!ProductRef.Scale;
   			 SharedPrefsUtil.putValue(curActivity, "ki_unit", ProductRef.Scale);
   			 ProductRef.refashScreen=true;
   			 break;
   		 case OFFSET:
   			 // The cast requires the page to be hosted by an EvvaVikActivity.
   			 DialogSwitch.info((EvvaVikActivity)curActivity, POP.SET_TEMP_OFFSET.ordinal());
   			 break;
   		 case REMINDER:
   			 // The stored reminder is read under the key for the current unit, falling back to
   			 // ProductRef.defaultTmp.
   			 String temp = (ProductRef.Scale) ? "ki_alarm_c":"ki_alarm_f";
	  			// maxtmp, mintmp and defaultTmp are set by getView when it draws the REMINDER row,
	  			// so the dialog's range follows the scale and site in effect at that last redraw.
	  			MyDialog.temperatureAler(
	  					curActivity,
	  					ProductRef.maxtmp,ProductRef.mintmp,
	  					SharedPrefsUtil.getValue(curActivity, temp, ProductRef.defaultTmp),
	  					R.drawable.view_list_therm, 10,false);
   			// The listeners go on MyDialog's static buttons after temperatureAler returns.
   			MyDialog.btnCancel.setOnClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(View view) {
					MyDialog.cancel();
				}});
			 		MyDialog.btnOK.setOnClickListener(new android.view.View.OnClickListener(){

	  			        @Override
		  				public void onClick(View view)
	  			        {
		  				MyDialog.cancel();
		  				// Both units are stored in tenths of a degree. Celsius 375 gives
		  				// 375*1.8+320 = 995 for Fahrenheit. The int cast truncates, so 376 gives
		  				// 996.8, stored as 996.
		  				if(ProductRef.Scale){
		  					SharedPrefsUtil.putValue(curActivity, "ki_alarm_c",MyDialog.celsiusTemper);
		  					SharedPrefsUtil.putValue(curActivity,"ki_alarm_f",(int)(MyDialog.celsiusTemper*1.8+320));
		  				}else{
		  					// In Fahrenheit mode celsiusTemper holds the Fahrenheit value, so it
		  					// is stored under ki_alarm_f and converted back: (995-320)/1.8 = 375.
		  					SharedPrefsUtil.putValue(curActivity, "ki_alarm_f",MyDialog.celsiusTemper);
		  					SharedPrefsUtil.putValue(curActivity,"ki_alarm_c",(int)((MyDialog.celsiusTemper-320)/1.8));
		  				}
		  				ProductRef.refashScreen=true; }
	  			 		 });

	  			        break;
		}
	}



	@Override
	public void initData(ListActivity curActivity, float scale) {
		// The static curActivity and scale are assigned before the adapter is built, because the
		// ListAdapter constructor and getView read these static fields.
		super.initData(curActivity, scale);
		Vector<AlarmDataBase> dataItems = new Vector<AlarmDataBase>();
		KiTransfer.curActivity=curActivity;
		KiTransfer.scale=scale;
		for(INIT_ITEM item : INIT_ITEM.values()){
			switch(item){
			case DATE:
				// time[0] and time[1] supply the date and time texts for the first two rows.
				dataItems.add(new AlarmDataBase(R.drawable.view_list_date, time[0]));
				break;
			case TIME:
				dataItems.add(new AlarmDataBase(R.drawable.view_list_clock, time[1]));
				break;
			case MODE:
				dataItems.add(new AlarmDataBase(R.drawable.view_list_mode));
				break;
			case SCALE:
				dataItems.add(new AlarmDataBase(R.drawable.view_list_cf));
				break;
			case OFFSET:
				// The offset row exists only for forehead or ear. itemAt depends on it being
				// dropped together with the NFC_READ_MEM row.
				if(KiRef.MODE.FOREHEAD.ordinal() == KiRef.SelectMode || KiRef.MODE.EAR.ordinal() == KiRef.SelectMode) {
					dataItems.add(new AlarmDataBase(R.drawable.view_list_balance));
	          	}
				break;
			case REMINDER:
				dataItems.add(new AlarmDataBase(R.drawable.view_list_alarm));
				break;
			case NFC_READ_MEM:
				if(KiRef.MODE.FOREHEAD.ordinal() == KiRef.SelectMode || KiRef.MODE.EAR.ordinal() == KiRef.SelectMode) {
					dataItems.add(new AlarmDataBase(R.drawable.transfer_in,true));
	          	}

				break;
			}

		}
		 // The constructor ignores its third argument.
		 lanAdpter = new ListAdapter(
	          	curActivity, dataItems,ProductRef.ALARM_ON_OFF);
		 curActivity.setListAdapter(lanAdpter);
	}

	@Override
	public void handsetDetectFunction(EvvaVikActivity OUActivity,
			Messenger messenger, Message msg) throws RemoteException {
		KiFunc.HandsetFunction(OUActivity, messenger, msg);
	}
	@Override
	public void busIdelFunction(EvvaVikActivity OUActivity,
			Messenger messenger, Message msg) throws RemoteException {

			// KiFunc runs first, then the counter is checked. Counting only this method's steps,
			// with isSetting true and testCont starting at 0, three calls raise it to 3 and the
			// fourth clears isSetting and resets testCont to 0.
			KiFunc.busIdelFunction(OUActivity, messenger, msg);
			if(KiFunc.testCont==3){
				KiFunc.isSetting=false;
			}
			if(KiFunc.isSetting)
				KiFunc.testCont++;
			else
				KiFunc.testCont=0;
	}


	@Override
	public void dataEncoderFunction(EvvaVikActivity OUActivity, Messenger messenger, Message msg) throws RemoteException {
		KiFunc.DCodeFunc(OUActivity, messenger, msg);
	}

	/**
	 * Positions index the data vector directly, while the row kind is found with itemAt.
	 */
	static class ListAdapter extends BaseAdapter {

		Activity activity;
		private LayoutInflater mInflater;
		private Vector<AlarmDataBase> data;

		public static Map<Integer,Boolean> isSelected;
		@SuppressWarnings("unused")
		public ListAdapter(Context context, Vector<AlarmDataBase> data, int rid) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.data = data;
			this.activity=(Activity)context;
			// select stays false until NFC_READ_MEM, which is read from preferences with a default
			// of true. The key is suffixed with select_type, so each product type keeps its own
			// choice. Every enum ordinal gets an entry, so getView's lookup by position finds a
			// value.
			boolean select=false;
			for(INIT_ITEM item:INIT_ITEM.values()){
				 switch(item){
				 	case NFC_READ_MEM:
						 // This uses KiTransfer's static curActivity, so initData must have set it
						 // first.
						 select=SharedPrefsUtil.getValue(curActivity, "read_mem"+ProductRef.select_type, true);
				 		 break;
				 }
				ProductRef.isSelected.put(item.ordinal(), select);
			}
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
		public boolean isEnabled(int position) {
			// The enum is indexed by the raw position. While a headset is plugged in, the DATE,
			// TIME and NFC_READ_MEM positions are disabled, and MODE is also disabled on is8260.
			INIT_ITEM item=INIT_ITEM.values()[position];
			if(ProductRef.headsetPlugged){
		         switch (item){
		    		 case MODE:
		    			 if(ProductRef.is8260){
		    				 return false;
		    			 }
		    			 break;
		    		 case NFC_READ_MEM:
		             case DATE:
		             case TIME:
		            	 return false;
		         }
			}
			// BaseAdapter's default returns true.
			return super.isEnabled(position);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			AlarmDataBase ada = data.get(position);
			// Views are inflated only when there is none to recycle, and the holder is cached in
			// the view's tag.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.view_list_savedata_item,
					null);

				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.textViewAlarmTime = (TextView) convertView
						.findViewById(R.id.TextViewAlarmTime);
				holder.selectCheck = (CheckBox) convertView
						.findViewById(R.id.checkBoxSelect);
				holder.titelImageView = (ImageView) convertView
						.findViewById(R.id.imageViewTitle);
				holder.dataTextView = (TextView) convertView
						.findViewById(R.id.textViewData);
				holder.background = (RelativeLayout) convertView
						.findViewById(R.id.itemList);
				// Each holder loads its own copies of the two alternating backgrounds.
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				holder.inputEditText=(EditText)convertView
						.findViewById(R.id.editTextInput);
				RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(
						ProductRef.titleImg[0], ProductRef.titleImg[1]);
				holder.titelImageView.setLayoutParams(rl2);
				holder.modeImageView=(ImageView) convertView
						.findViewById(R.id.imageViewMode);
				// The mode icon has the same size as the title icon and sits 260 units from the
				// left, multiplied by scale. For example, scale 1.5 gives a 390 px margin.
				RelativeLayout.LayoutParams rlP = new RelativeLayout.LayoutParams(
						ProductRef.titleImg[0], ProductRef.titleImg[1]);
				rlP.leftMargin = (int) (scale * 260f);

				holder.modeImageView.setLayoutParams(rlP);


				convertView.setTag(holder);
				holder.textViewAlarmTime.setTextSize(ProductRef.litTitleSize);
				holder.dataTextView.setTextSize(ProductRef.litTitleSize);
				holder.inputEditText.setVisibility(View.INVISIBLE);

			}else {
				holder=(ViewHolder)convertView.getTag();

			}
			holder.titelImageView.setImageResource(ada.getResId());
			holder.dataTextView.setTextColor(Color.BLUE);

			// Even positions use history_bg1 and odd positions use history_bg2.
			if(position%2==0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);
			// Check state is keyed by position, and setId(position) lets the shared listener find
			// the row again.
			holder.selectCheck.setChecked(ProductRef.isSelected.get(position));
			holder.selectCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
			holder.selectCheck.setId(position);
			// Rows that isEnabled rejects are drawn at half opacity.
			if(!this.isEnabled(position)){
				convertView.setAlpha(0.5f);
			}else{
				convertView.setAlpha(1f);
			}
			INIT_ITEM item=itemAt(position, data.size());
			 switch(item){
			 case DATE:
				 holder.textViewAlarmTime.setText(ada.dateString());
				 holder.dataTextView.setText("DATE :");
				 holder.dataTextView.setVisibility(View.VISIBLE);
				 holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				 holder.selectCheck.setVisibility(View.INVISIBLE);
				 break;
			 case TIME:
				 holder.textViewAlarmTime.setText(ada.alarmString(ProductRef.is24Hour));
				 holder.dataTextView.setText("TIME :");
				 holder.dataTextView.setVisibility(View.VISIBLE);
				 holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				 holder.selectCheck.setVisibility(View.INVISIBLE);
				 break;
			 case MODE:
					 holder.dataTextView.setText("SITE :");
					 holder.dataTextView.setVisibility(View.VISIBLE);
					 holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
					 holder.selectCheck.setVisibility(View.INVISIBLE);
					 holder.modeImageView.setImageResource(KiRef.itemResid[KiRef.SelectMode]);
					 holder.modeImageView.setVisibility(View.VISIBLE);
				 break;
			 case REMINDER:
				 holder.dataTextView.setText("REMINDER:");
				 holder.dataTextView.setVisibility(View.VISIBLE);
				 holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				 holder.selectCheck.setVisibility(View.INVISIBLE);
				 holder.modeImageView.setVisibility(View.INVISIBLE);
				 KiRef.alarm_c = SharedPrefsUtil.getValue(activity, "ki_alarm_c", 0);
				 KiRef.alarm_f = SharedPrefsUtil.getValue(activity, "ki_alarm_f", 0);
				 int T=0;
				 // Limits are in tenths of a degree. Forehead uses 32.2-43.3 ℃ or 89.9-109.9 ℉;
				 // other sites use 0-100 ℃ or 32-212 ℉.
				 if(ProductRef.Scale){
					 T = SharedPrefsUtil.getValue(activity, "ki_alarm_c", 375);
					 if(KiRef.MODE.FOREHEAD.ordinal() == KiRef.SelectMode){
          				ProductRef.maxtmp=433;
          				ProductRef.mintmp=322;
          				ProductRef.defaultTmp=375;
					 } else{
						ProductRef.maxtmp = 1000;
						ProductRef.mintmp = 0;
						ProductRef.defaultTmp=375;
					 }
				 }else{
					 T = SharedPrefsUtil.getValue(activity, "ki_alarm_f", 995);
 	 				if(KiRef.MODE.FOREHEAD.ordinal() == KiRef.SelectMode){
						ProductRef.maxtmp = 1099;
						ProductRef.mintmp = 899;
	 					ProductRef.defaultTmp=995;
	 				} else{
						ProductRef.maxtmp = 2120;
						ProductRef.mintmp = 320;
	 					ProductRef.defaultTmp=995;
	 				}
				 }

				 // Clamps the stored value into range. For example, 450 in forehead Celsius gives
				 // min(450,433) = 433, then max(433,322) = 433, shown as "43.3 ℃".
				 T=Math.max(Math.min(T,ProductRef.maxtmp), ProductRef.mintmp);
				 if(ProductRef.Scale){
				 	// The Celsius alarm is kept relative to 360. For example, 375 gives 15.
				 	KiRef.alarm_c=T-360;
				 	holder.textViewAlarmTime.setText((double)T/10.0+" "+"\u2103");
				 }else{
					// The Fahrenheit value is converted with KiFunc.TempF2C, and the same 360 is
					// subtracted.
					KiRef.alarm_f=KiFunc.TempF2C(T)-360;
					holder.textViewAlarmTime.setText((double)T/10.0+" "+"\u2109");
				 }

				 break;
			 case SCALE:
				 holder.dataTextView.setText("SCALE :");
				 holder.dataTextView.setVisibility(View.VISIBLE);
				 holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				 holder.selectCheck.setVisibility(View.INVISIBLE);
				 holder.modeImageView.setVisibility(View.INVISIBLE);
				 if(ProductRef.Scale)
					 holder.textViewAlarmTime.setText("\u2103");
				 else
				 	 holder.textViewAlarmTime.setText("\u2109");
				 break;
			 case OFFSET:
				 holder.dataTextView.setText("OFFSET :");
				 holder.dataTextView.setVisibility(View.VISIBLE);
				 holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				 holder.selectCheck.setVisibility(View.INVISIBLE);
				 holder.modeImageView.setVisibility(View.INVISIBLE);

				 // Offsets are stored in tenths, so a stored 5 is shown as "0.5".
				 KiRef.Offset_c = SharedPrefsUtil.getValue(activity, "ki_offset_c", 0);
				 KiRef.Offset_f = SharedPrefsUtil.getValue(activity, "ki_offset_f", 0);
				 if(ProductRef.Scale)
					 holder.textViewAlarmTime.setText(KiRef.Offset_c/10.0+"");
				 else
					 holder.textViewAlarmTime.setText(KiRef.Offset_f/10.0+"");
				 break;
			 case NFC_READ_MEM:
				 holder.dataTextView.setText("READ DATA:");
				 holder.dataTextView.setVisibility(View.VISIBLE);
				 holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
				 holder.selectCheck.setVisibility(View.VISIBLE);
				 // The checkbox is disabled together with its row.
				 holder.selectCheck.setEnabled(this.isEnabled(position));
				 break;
			 }
			return convertView;
		}

		/**
		 * Caches the row's child views and backgrounds so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView textViewAlarmTime;
			TextView dataTextView;
			ImageView titelImageView;
			ImageView modeImageView;
			EditText inputEditText;
			CheckBox selectCheck;
			RelativeLayout background;
			Drawable dr1;
			Drawable dr2;

		}
		CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener=new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 // The id is the position assigned in getView. Only the NFC_READ_MEM row reacts:
				 // it updates the shared map and writes the same key the constructor reads.
				 INIT_ITEM item=INIT_ITEM.values()[buttonView.getId()];
				 switch(item){
				 	case NFC_READ_MEM:
				 		ProductRef.isSelected.put(buttonView.getId(), isChecked);
						 SharedPrefsUtil.putValue(curActivity, "read_mem"+ProductRef.select_type, isChecked);
				 		 break;
				 }
			}
		};
	}
}
