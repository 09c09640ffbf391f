/*
 * Builds a data-entry list with eight body-measurement rows followed by a date row and a time row,
 * and keeps the typed values in ProductRef. initData clears the ProductRef measurement fields,
 * builds one SaveDataBase per ITEM constant in declaration order, and installs a ListAdapter on
 * the hosting ListActivity. Because rows are added in ITEM order, a row position, its ITEM ordinal
 * and the id given to its EditText are the same number. The adapter's listeners use that id to
 * choose which ProductRef field and which inputValue slot receive the rounded number. Clicks on
 * the date or time row open a dialog through DialogSwitch.
 */
package evvavik.ui.save;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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

import java.util.ArrayList;
import java.util.Vector;

import evvavik.com.frame.SaveDataBase;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou8001an.R;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * Save page whose rows are the ITEM constants; initData must run before clicks are handled, since
 * click positions are read as ITEM ordinals.
 */
public class KsSave extends SavePage {
	/**
	 * Adapter most recently created by initData, replaced on each call.
	 */
	public static ListAdapter lanAdpter;	
	/**
	 * Each field holds the EditText most recently bound by getView for its measurement row;
	 * rebinding a row replaces it.
	 */
	public static EditText weightEditText,bmiEditText,fatEditText,visfatEditText,boneEditText,waterEditText,muscleEditText,bmrEditText;
	@SuppressWarnings("unchecked")
	public KsSave(ListActivity context) {
		super(context);
	}
	@Override
	public void initData(float scaleSize) { 
		// Only the first two entries are filled from ProductRef below and passed to the DATE and
		// TIME rows.
		int[][] dateTime={{2011,10, 21},{12,12},{8,0},{12,0},{14,0},{20,0}};
		// Date.getYear counts from 1900 and getMonth from zero, so a year value of 111 becomes
		// 2011 and a month value of 9 becomes 10.
		recDate[0] = date.getYear() + 1900;	
		recDate[1] = date.getMonth() + 1; 
		recDate[2] = date.getDate();
		recDate[3] = date.getHours();
		recDate[4] = date.getMinutes();
		recDate[5] = date.getSeconds();
		// Clears every measurement so a new page starts from zero; the edit listeners fill these
		// fields back in.
		ProductRef.WEIGHT_EDIT =0;
		ProductRef.BMI_EDIT =0;
		ProductRef.FAT_EDIT =0;
		ProductRef.VISFAT_EDIT =0;
		ProductRef.BONE_EDIT =0;
		ProductRef.WATER_EDIT =0;
		ProductRef.MUSCLE_EDIT =0;
		ProductRef.BMR_EDIT =0;
		languageData = new Vector<SaveDataBase>();
		// Rows are appended in ITEM order, which is what lets position, ordinal and EditText id be
		// used interchangeably.
		for (ITEM item : ITEM.values()) {
			switch (item) {
			case WEIGHT_EDIT:
				languageData.add(new SaveDataBase(R.drawable.view_weight));
				break;
			case BMI_EDIT:
				languageData.add(new SaveDataBase(R.drawable.view_bmi));
				break;
			case FAT_EDIT:
				languageData.add(new SaveDataBase(R.drawable.view_fat));
				break;
			case VISFAT_EDIT:
				languageData.add(new SaveDataBase(R.drawable.view_visfat));
				break;
			case BONE_EDIT:
				languageData.add(new SaveDataBase(R.drawable.view_bone));
				break;
			case WATER_EDIT:
				languageData.add(new SaveDataBase(R.drawable.view_water));
				break;
			case MUSCLE_EDIT:
				languageData.add(new SaveDataBase(R.drawable.view_muscle));
				break;
			case BMR_EDIT:
				languageData.add(new SaveDataBase(R.drawable.view_bmr));
				break;
			case DATE:
				dateTime[0][0]=ProductRef.YEAR;
				dateTime[0][1]=ProductRef.MONTH;
				dateTime[0][2]=ProductRef.DAY;
				languageData.add(new SaveDataBase(R.drawable.view_list_date,dateTime[0]));
				break;				
			case TIME:
				dateTime[1][0]=ProductRef.HOURS;	
				dateTime[1][1]=ProductRef.MINS;
				languageData.add(new SaveDataBase(R.drawable.view_list_clock,dateTime[1]));
			default:
				break;
			}
		}
		lanAdpter = new ListAdapter(context, languageData, ProductRef.ALARM_ON_OFF);
		context.setListAdapter(lanAdpter);
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		System.out.println("onListItemClick");
		// Position is read as an ITEM ordinal; a position beyond the ten constants would throw.
		ITEM item = ITEM.values()[position];
		switch (item) {
		case DATE:
			// The cast needs the hosting activity to be an EvvaVikActivity; otherwise it throws
			// ClassCastException.
			DialogSwitch.info((EvvaVikActivity)context, POP.DATE.ordinal());
			break;
		case TIME:
			DialogSwitch.info((EvvaVikActivity)context, POP.TIME.ordinal());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Declaration order fixes both the row order and the EditText ids, so reordering changes which
	 * ProductRef field each row writes.
	 */
	public enum ITEM { WEIGHT_EDIT,BMI_EDIT,FAT_EDIT,VISFAT_EDIT,BONE_EDIT,WATER_EDIT,MUSCLE_EDIT,BMR_EDIT,DATE,TIME;	}

	/**
	 * Adapter that draws every row from one layout, switching views on or off per ITEM and routing
	 * edits into ProductRef.
	 */
	public static class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Vector<SaveDataBase> data;
		public Context  context;
		/**
		 * One rounded value per row, indexed by position; reset to all zeros by each new adapter.
		 */
		public static ArrayList<Integer> inputValue = new ArrayList<Integer>();
		/**
		 * Checkbox state, seeded from ProductRef.EDIT_IPD and written back to it on every change.
		 */
		public static Boolean isIPD;

		public ListAdapter(Context context, Vector<SaveDataBase> data,int ststus) {
			mInflater = LayoutInflater.from(context);
	        this.data = data;
	        this.context = context;
	        inputValue = new ArrayList<Integer>();
	    	// getCount reads data, so data has to be assigned before this loop; ten rows give ten
	    	// zeros.
	    	for(int i=0;i<getCount();i++)
	    		inputValue.add(0);
	    	isIPD = ProductRef.EDIT_IPD;
		}
	    CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	    {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isIPD = isChecked;
				ProductRef.EDIT_IPD = isIPD;
			}
	    };	    
	    View.OnFocusChangeListener myOnFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View editText, boolean hasFocus) {
				if(hasFocus == false){ 
					try {
						// Runs only when focus is lost. Empty text counts as 0 and a decimal is rounded;
						// non-numeric text makes parseFloat throw, so the ProductRef field keeps its
						// previous value.
						String text = ((EditText)editText).getText().toString();
						int value = text.length() == 0 ? 0 : Math.round(Float.parseFloat( text )); 
						// The id is the row position set in getView, so it maps straight to the
						// matching ITEM; DATE and TIME fall to default.
						switch(ITEM.values()[ editText.getId()]) {
						case WEIGHT_EDIT:ProductRef.WEIGHT_EDIT = value;break;
						case BMI_EDIT:ProductRef.BMI_EDIT = value;break;
						case FAT_EDIT:ProductRef.FAT_EDIT = value;break;
						case VISFAT_EDIT:ProductRef.VISFAT_EDIT = value;break;
						case BONE_EDIT:ProductRef.BONE_EDIT = value;break;
						case WATER_EDIT:ProductRef.WATER_EDIT = value;break;
						case MUSCLE_EDIT:ProductRef.MUSCLE_EDIT = value;break;
						case BMR_EDIT:ProductRef.BMR_EDIT = value;break;
						default:
							break;
						}
						// The same position indexes inputValue, which was sized to the row count
						// in the constructor.
						inputValue.set(editText.getId(),value); 
					} catch (Exception e) {  }	
					// Set even when parsing fails, so the next getView call inflates a fresh row.
					falshListview = true;
				}
			}}; 
	    public Boolean getIPD(){ return isIPD; }
	    // When true, getView inflates a fresh row instead of reusing convertView
	    Boolean falshListview = true;
		@Override
		public int getCount() {return data.size();}
		@Override
		public Object getItem(int position) {return data.get(position);}
		@Override
		public long getItemId(int position) {return position;}
		/**
		 * Caches a row's child views in the row's tag so reused rows skip findViewById.
		 */
		public class ViewHolder {
			TextView textViewAlarmTime,dataTextView;
			CheckBox selectCheck;
			ImageView titelImageView,modeImageView;
			EditText inputEditText;
		}
		
		/**
		 * Fires on an IME action. Unlike the focus listener, empty text throws
		 * NumberFormatException, so nothing is stored; "72.5" rounds to 73 and "72.4" to 72.
		 */
		TextView.OnEditorActionListener myOnEditorActionListener = new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView editText, int actionId,  KeyEvent event) {
				try {
					int value = Math.round(Float.parseFloat( editText.getText().toString() )); 
					switch(ITEM.values()[ editText.getId()]) {
					case WEIGHT_EDIT:ProductRef.WEIGHT_EDIT = value;break;
					case BMI_EDIT:ProductRef.BMI_EDIT = value;break;
					case FAT_EDIT:ProductRef.FAT_EDIT = value;break;
					case VISFAT_EDIT:ProductRef.VISFAT_EDIT = value;break;
					case BONE_EDIT:ProductRef.BONE_EDIT = value;break;
					case WATER_EDIT:ProductRef.WATER_EDIT = value;break;
					case MUSCLE_EDIT:ProductRef.MUSCLE_EDIT = value;break;
					case BMR_EDIT:ProductRef.BMR_EDIT = value;break;
					default:
						break;
					}
					inputValue.set(editText.getId(),value); 
				} catch (NumberFormatException e) { System.out.println(" parse int error!!  "+e); }	
				falshListview = true;
				// Returning false leaves the default handling of the action in place.
				return false;
		    }
		};
		   
	    
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			SaveDataBase dataprofile = data.get(position);
			// After one fresh inflation the flag is cleared, so the rows that follow reuse
			// convertView until an edit sets the flag again.
			if (convertView == null || falshListview) {
				convertView = mInflater.inflate(R.layout.view_list_savedata_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.textViewAlarmTime = (TextView) convertView.findViewById(R.id.TextViewAlarmTime);
				holder.selectCheck = (CheckBox) convertView.findViewById(R.id.checkBoxSelect);
				holder.titelImageView= (ImageView) convertView.findViewById(R.id.imageViewTitle); 

				holder.modeImageView= (ImageView) convertView.findViewById(R.id.imageViewMode); 

				holder.dataTextView= (TextView) convertView.findViewById(R.id.textViewData); 
				holder.inputEditText= (EditText) convertView.findViewById(R.id.editTextInput); 
				
		        // One params object sizes both images, with width from titleImg[0] and height from
		        // titleImg[1].
		        RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams (ProductRef.titleImg[0], ProductRef.titleImg[1]); 
				holder.titelImageView.setLayoutParams(imageLP);
				
				holder.modeImageView.setLayoutParams(imageLP);

				// Text is 5% larger than litTitleSize, so a size of 20 becomes 21.
				holder.textViewAlarmTime.setTextSize((float)(ProductRef.litTitleSize*1.05));
				holder.dataTextView.setTextSize((float)(ProductRef.litTitleSize*1.05));
				holder.inputEditText.setTextSize((float)(ProductRef.litTitleSize*1.05));
				convertView.setTag(holder);
				falshListview  =false;
			} else 
				holder = (ViewHolder) convertView.getTag();

			holder.titelImageView.setImageResource(dataprofile.getResId());	
			holder.inputEditText.setOnEditorActionListener(myOnEditorActionListener);
			holder.inputEditText.setOnFocusChangeListener(myOnFocusChangeListener);
			holder.dataTextView.setTextColor(Color.BLUE);
			// The listeners depend on this id: it replaces the layout id so the edit handlers can
			// recover the row's ITEM.
			holder.inputEditText.setId(position);
			holder.modeImageView.setVisibility(View.INVISIBLE);
			// Position equals ordinal because initData built data in ITEM order.
			ITEM item = ITEM.values()[position];
			switch (item) {
			case DATE:
				holder.titelImageView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setText(dataprofile.dateString(context));
				holder.dataTextView.setText("DATE :");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.inputEditText.setVisibility(View.INVISIBLE);
				break;
			case TIME:
				holder.titelImageView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setText(dataprofile.alarmString(context));
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.dataTextView.setText("TIME :");
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.inputEditText.setVisibility(View.INVISIBLE);
				break;
			default:
				switch(item){
					case WEIGHT_EDIT:weightEditText = holder.inputEditText; holder.dataTextView.setText("WEIGHT  :");holder.inputEditText.setHint("Kg");break;
					case BMI_EDIT:bmiEditText = holder.inputEditText; 		holder.dataTextView.setText("BMI  :"); holder.inputEditText.setHint("Kg/m2");break;
					case FAT_EDIT:fatEditText = holder.inputEditText; 		holder.dataTextView.setText("FAT  :");holder.inputEditText.setHint("%"); break;
					case VISFAT_EDIT:visfatEditText = holder.inputEditText; holder.dataTextView.setText("VISFAT  :");holder.inputEditText.setHint("%");break;
					case BONE_EDIT:boneEditText = holder.inputEditText; 	holder.dataTextView.setText("BONE  :");holder.inputEditText.setHint("Kg");break;
					case WATER_EDIT:waterEditText = holder.inputEditText; 	holder.dataTextView.setText("WATER  :");holder.inputEditText.setHint("%");break;
					case MUSCLE_EDIT:muscleEditText = holder.inputEditText;   holder.dataTextView.setText("MUSCLE  :");holder.inputEditText.setHint("%");break;
					case BMR_EDIT:bmrEditText = holder.inputEditText; 		holder.dataTextView.setText("BMR  :");holder.inputEditText.setHint("Kcal");break;
					default:
						break;
				}  
				holder.inputEditText.setVisibility(View.VISIBLE);
				// 6 is EditorInfo.IME_ACTION_DONE, so the keyboard shows a Done key that triggers
				// myOnEditorActionListener.
				holder.inputEditText.setImeOptions(6);
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
				holder.titelImageView.setVisibility(View.VISIBLE);
				break;
			}
			// Listeners are set again on every bind because a reused row may belong to a different
			// position.
			holder.selectCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
			return convertView;
		}
		// Moves focus to next once start holds three characters
		public static void changeEdit(final EditText start, final EditText next){
			start.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,  int arg2, int arg3) { }
				@Override
				public void onTextChanged(CharSequence arg0, int arg1,  int arg2, int arg3) {	}
				@Override
				public void afterTextChanged(Editable arg0) {
					// Checked after every edit, so focus moves whenever the length reaches exactly
					// three, including after deleting down from four; a null next does nothing.
					if ((start.getText().length() == 3) && (next!=null)) {
						next.requestFocus();
					}
				}
			});
		}
	}	
}
