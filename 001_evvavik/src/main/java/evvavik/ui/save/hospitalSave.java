/*
 * Builds one list row per ITEM, binding each to a text field, a checkbox or a date or time
 * display, and writes every edit back into ProductRef's static fields through store. DATE and TIME
 * taps open pickers whose result setPicked clamps into the five-year range and then redraws the
 * list. initData must run before onListItemClick or setPicked, since it creates the calendars, the
 * adapter and, when missing, ProductRef.calendar. The rows carry only icons; the values shown are
 * read from ProductRef on every bind.
 */
package evvavik.ui.save;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import evvavik.com.frame.SaveDataBase;
import evvavik.com.mainpage.ProductRef;
import evvavik.dialog.DatepickerDialogFragment;
import evvavik.dialog.TimepickerDialogFragment;

/**
 * Manual entry of a hospital (DCC) reading, the readings a DCC record holds: blood pressure and
 * pulse (with IPD), body temperature, weight and glucose (with AC or PC), and the time taken. As on
 * the other save pages, the entries are kept in ProductRef's edit fields (EDIT_SYS, EDIT_DIA,
 * EDIT_PULSE, EDIT_IPD, EDIT_TEMP in tenths of a degree Celsius as the DCC keeps it, WEIGHT_EDIT,
 * EDIT_MG, EDIT_ACPC) and ProductRef.calendar. A list position equals the ITEM ordinal.
 */
public class hospitalSave extends SavePage {

	/**
	 * Declaration order is the row order and the id given to each row's EditText; a constant with
	 * no case in getView shows none of the three controls, only its icon.
	 */
	public enum ITEM {
		SYS_EDIT,
		DIA_EDIT,
		PLS_EDIT,
		IPD_SET,
		TEMP_EDIT,
		WEIGHT_EDIT,
		GLU_EDIT,
		ACPC_SET,
		DATE,
		TIME,
	}

	/**
	 * The pickers keep the time within the five years up to the page's opening.
	 */
	private Calendar mMaxCalendar;
	private Calendar mMinCalendar;
	/**
	 * Null until initData; setPicked uses it to redraw the DATE and TIME rows.
	 */
	private ListAdapter lanAdpter;

	public hospitalSave(ListActivity context) {
		super(context);
	}

	@Override
	public void initData(float scale) {
		mMaxCalendar = new GregorianCalendar();
		// The bound is a clone so that moving it back five years leaves mMaxCalendar at the moment
		// initData ran.
		mMinCalendar = (Calendar) mMaxCalendar.clone();
		mMinCalendar.add(Calendar.YEAR, -5);
		// Created only when absent, so a time picked earlier is still shown when the page is built
		// again.
		if (ProductRef.calendar == null) {
			ProductRef.calendar = new GregorianCalendar();
		}

		languageData = new Vector<SaveDataBase>();
		// One row is added per ITEM, so getCount is 10 and each position matches an ordinal.
		for (ITEM type : ITEM.values()) {
			switch (type) {
			case IPD_SET:
				languageData.add(new SaveDataBase(R.drawable.view_list_ipd));
				break;
			case TEMP_EDIT:
				languageData.add(new SaveDataBase(R.drawable.view_list_therm));
				break;
			case WEIGHT_EDIT:
				languageData.add(new SaveDataBase(R.drawable.view_weight));
				break;
			case GLU_EDIT:
			// GLU_EDIT falls through and shares the AC/PC icon; the default case gives SYS_EDIT,
			// DIA_EDIT and PLS_EDIT the alarm icon. Input rows hide their icon in getView anyway.
			case ACPC_SET:
				languageData.add(new SaveDataBase(R.drawable.view_list_acpc));
				break;
			case DATE:
				languageData.add(new SaveDataBase(R.drawable.view_list_date));
				break;
			case TIME:
				languageData.add(new SaveDataBase(R.drawable.view_list_clock));
				break;
			default:
				languageData.add(new SaveDataBase(R.drawable.view_list_alarm));
				break;
			}
		}
		lanAdpter = new ListAdapter(context, languageData);
		context.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Only the DATE and TIME rows react to a tap; the other rows are edited through their own
		// EditText or CheckBox.
		switch (ITEM.values()[position]) {
		case DATE:
			// The picker starts from ProductRef.calendar within the page's bounds and returns its
			// choice through pickDate.
			DatepickerDialogFragment.newInstance(ProductRef.calendar, mMinCalendar, mMaxCalendar, pickDate).show(
					ProductRef.cur_activity.getFragmentManager(), "dialog");
			break;
		case TIME:
			TimepickerDialogFragment.newInstance(ProductRef.calendar, mMinCalendar, mMaxCalendar, pickTime).show(
					ProductRef.cur_activity.getFragmentManager(), "dialog");
			break;
		default:
			break;
		}
	}

	private void setPicked(Calendar c) {
		// The first step raises a time earlier than the minimum to that minimum and the second
		// lowers one later than the maximum to it. The minimum is always five years below the
		// maximum, so the result lies in range. The millis are copied into the existing
		// ProductRef.calendar, and the picker's Calendar is not kept.
		ProductRef.calendar.setTimeInMillis(Math.max(c.getTimeInMillis(), mMinCalendar.getTimeInMillis()));
		ProductRef.calendar.setTimeInMillis(Math.min(ProductRef.calendar.getTimeInMillis(), mMaxCalendar.getTimeInMillis()));
		// Rebinding makes the DATE and TIME rows format the new time.
		lanAdpter.notifyDataSetChanged();
	}

	/**
	 * The date picker and the time picker both hand back a whole Calendar, so both go through the
	 * same clamping.
	 */
	private final DatepickerDialogFragment.OnPickDateListener pickDate = new DatepickerDialogFragment.OnPickDateListener() {
		@Override
		public void onPickDate(Calendar c) {
			setPicked(c);
		}
	};

	private final TimepickerDialogFragment.OnPickTimeListener pickTime = new TimepickerDialogFragment.OnPickTimeListener() {
		@Override
		public void onPickTime(Calendar c) {
			setPicked(c);
		}
	};

	/**
	 * Keeps a typed value in its edit field; text that is no number changes nothing. The
	 * temperature is typed in degrees (36.5) and kept in tenths (365).
	 */
	static void store(ITEM type, String text) {
		// Every value is trimmed before parsing. Integer.parseInt rejects decimals, so "120.5"
		// leaves EDIT_SYS unchanged, while weight is rounded ("70.6" becomes 71). Empty text also
		// throws, so clearing a field keeps its old value.
		try {
			switch (type) {
			case SYS_EDIT:
				ProductRef.EDIT_SYS = Integer.parseInt(text.trim());
				break;
			case DIA_EDIT:
				ProductRef.EDIT_DIA = Integer.parseInt(text.trim());
				break;
			case PLS_EDIT:
				ProductRef.EDIT_PULSE = Integer.parseInt(text.trim());
				break;
			case TEMP_EDIT:
				// Degrees become tenths before rounding: 36.54 gives 365.4, stored as 365.
				ProductRef.EDIT_TEMP = Math.round(Float.parseFloat(text.trim()) * 10);
				break;
			case WEIGHT_EDIT:
				ProductRef.WEIGHT_EDIT = Math.round(Float.parseFloat(text.trim()));
				break;
			case GLU_EDIT:
				ProductRef.EDIT_MG = Integer.parseInt(text.trim());
				break;
			default:
				break;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter is static and keeps no link to the page; its data supplies only each row's icon.
	 */
	static class ListAdapter extends BaseAdapter {
		private Vector<SaveDataBase> data;
		private LayoutInflater mInflater;

		ListAdapter(Context context, Vector<SaveDataBase> data) {
			mInflater = LayoutInflater.from(context);
			this.data = data;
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_list_savedata_item, null);
				holder = new ViewHolder();
				holder.valueText = (TextView) convertView.findViewById(R.id.TextViewAlarmTime);
				holder.selectCheck = (CheckBox) convertView.findViewById(R.id.checkBoxSelect);
				holder.titelImageView = (ImageView) convertView.findViewById(R.id.imageViewTitle);
				holder.dataTextView = (TextView) convertView.findViewById(R.id.textViewData);
				holder.inputEditText = (EditText) convertView.findViewById(R.id.editTextInput);
				convertView.findViewById(R.id.imageViewMode).setVisibility(View.INVISIBLE);
				holder.titelImageView.setLayoutParams(new RelativeLayout.LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]));
				holder.valueText.setTextSize((float) (1.05 * ProductRef.litTitleSize));
				holder.dataTextView.setTextSize((float) (1.05 * ProductRef.litTitleSize));
				holder.inputEditText.setTextSize((float) (1.05 * ProductRef.litTitleSize));
				// Both the Done action and the loss of focus call store, so the value is kept
				// whichever happens first; storing it twice gives the same result.
				holder.inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				// The listeners are attached once, at inflation. They read the ITEM from the view
				// id when the event fires, so a reused row writes to the field of the position it
				// now shows.
				holder.inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus)
							store(ITEM.values()[v.getId()], ((EditText) v).getText().toString());
					}
				});
				holder.inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
						store(ITEM.values()[v.getId()], v.getText().toString());
						// Returning false leaves the action unconsumed.
						return false;
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ITEM type = ITEM.values()[position];
			holder.titelImageView.setImageResource(data.get(position).getResId());
			holder.dataTextView.setTextColor(Color.BLUE);
			// The row position is the view id, so the listeners map it back to ITEM.
			holder.inputEditText.setId(position);
			// The old listener is removed before setChecked, so rebinding a reused row does not
			// fire the listener of the row it showed before, for example writing the IPD state
			// into EDIT_ACPC.
			holder.selectCheck.setOnCheckedChangeListener(null);

			// Each case sets at most one flag, so a row shows at most one of the edit field, the
			// checkbox or the value text.
			boolean input = false, check = false, value = false;
			switch (type) {
			case SYS_EDIT:
				input = true;
				holder.dataTextView.setText(R.string.label_sys);
				holder.inputEditText.setHint("20 ~ 300");
				// A stored 0 counts as unset: the field is left blank and shows its hint, and a
				// typed 0 also appears blank after rebinding.
				holder.inputEditText.setText(ProductRef.EDIT_SYS != 0 ? String.valueOf(ProductRef.EDIT_SYS) : "");
				break;
			case DIA_EDIT:
				input = true;
				holder.dataTextView.setText(R.string.label_dia);
				holder.inputEditText.setHint("20 ~ 300");
				holder.inputEditText.setText(ProductRef.EDIT_DIA != 0 ? String.valueOf(ProductRef.EDIT_DIA) : "");
				break;
			case PLS_EDIT:
				input = true;
				holder.dataTextView.setText(R.string.label_pulse);
				holder.inputEditText.setHint("40 ~ 200");
				holder.inputEditText.setText(ProductRef.EDIT_PULSE != 0 ? String.valueOf(ProductRef.EDIT_PULSE) : "");
				break;
			case TEMP_EDIT:
				input = true;
				holder.dataTextView.setText(R.string.body_temperature);
				holder.inputEditText.setHint("32.2 ~ 43.3\u2103");
				// Tenths are shown as degrees again, so 365 is displayed as 36.5.
				holder.inputEditText.setText(ProductRef.EDIT_TEMP != 0 ? String.valueOf(ProductRef.EDIT_TEMP / 10.0) : "");
				break;
			case WEIGHT_EDIT:
				input = true;
				holder.dataTextView.setText(R.string.weight);
				holder.inputEditText.setHint("Kg");
				holder.inputEditText.setText(ProductRef.WEIGHT_EDIT != 0 ? String.valueOf(ProductRef.WEIGHT_EDIT) : "");
				break;
			case GLU_EDIT:
				input = true;
				holder.dataTextView.setText(R.string.blood_glucose);
				holder.inputEditText.setHint("20 ~ 600 mg/dL");
				holder.inputEditText.setText(ProductRef.EDIT_MG != 0 ? String.valueOf(ProductRef.EDIT_MG) : "");
				break;
			case IPD_SET:
				check = true;
				holder.dataTextView.setText(R.string.KP_IPD);
				holder.selectCheck.setChecked(ProductRef.EDIT_IPD);
				holder.selectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						ProductRef.EDIT_IPD = isChecked;
					}
				});
				break;
			case ACPC_SET:
				check = true;
				holder.dataTextView.setText("AC");
				holder.selectCheck.setChecked(ProductRef.EDIT_ACPC);
				holder.selectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						ProductRef.EDIT_ACPC = isChecked;
					}
				});
				break;
			case DATE:
				value = true;
				holder.dataTextView.setText(R.string.KP_DATE);
				// sDateFmt applies ProductRef.DATE_FORMAT at each call, so the text follows the
				// current setting.
				holder.valueText.setText(SavePage.sDateFmt.format(ProductRef.calendar.getTime()));
				break;
			case TIME:
				value = true;
				holder.dataTextView.setText(R.string.KP_TIME);
				holder.valueText.setText(SavePage.sTimeFmt.format(ProductRef.calendar.getTime()));
				break;
			}
			holder.inputEditText.setVisibility(input ? View.VISIBLE : View.INVISIBLE);
			holder.selectCheck.setVisibility(check ? View.VISIBLE : View.INVISIBLE);
			holder.valueText.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
			// The icon is shown only on the checkbox and date/time rows.
			holder.titelImageView.setVisibility(input ? View.INVISIBLE : View.VISIBLE);
			return convertView;
		}

		private class ViewHolder {
			TextView valueText;
			CheckBox selectCheck;
			ImageView titelImageView;
			TextView dataTextView;
			EditText inputEditText;
		}
	}
}
