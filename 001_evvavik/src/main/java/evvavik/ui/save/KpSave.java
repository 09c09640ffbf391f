/*
 * Builds the list page for entering a reading by hand: systolic, diastolic and pulse values, a
 * body temperature, an IPD flag, and the date and time of the reading. initData must run first: it
 * sets the date bounds, makes sure the shared ProductRef.calendar exists and installs one adapter
 * row per ITEM. ListAdapter.getView binds each row by the ITEM at its position. Typed numbers are
 * written back into ProductRef's EDIT_ fields when a field loses focus or its editor action fires.
 * Date and time rows open picker dialogs whose listeners clamp the result into ProductRef.calendar
 * and refresh the list, while changeEdit chains the text fields so focus steps from systolic to
 * diastolic to pulse to temperature.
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
import evvavik.kp.KpFunc;

public class KpSave extends SavePage {
	public KpSave(ListActivity Context) {
		super(Context);
	}

	/**
	 * Each adapter position is the ordinal of one constant, so position 0 is SYS_EDIT and position
	 * 6 is TIME; initData, getView, onListItemClick and both text listeners index ITEM.values() by
	 * position, so reordering the constants reorders the rows and their handling together.
	 */
	public enum ITEM {

		SYS_EDIT,
		DIA_EDIT,
		PLS_EDIT,
		TEMP_EDIT,
		IPD_SET,
		DATE,
		TIME,
	};

	@Override
	public void initData(float tTitleTxtSize) {

		// The upper bound is the moment initData runs and the lower bound is five years before it;
		// the pickers and the clamping listeners both use these bounds.
		this.mMaxCalendar = new GregorianCalendar();
		mMinCalendar = (Calendar) mMaxCalendar.clone();
		mMinCalendar.add(Calendar.YEAR, -5);
		// Created only when absent, so a calendar already set elsewhere keeps its value and the
		// DATE and TIME rows always have a time to format.
		if (ProductRef.calendar == null) {
			ProductRef.calendar = new GregorianCalendar();
		}

		languageData = new Vector<SaveDataBase>();
		// Adds one entry per ITEM in declaration order, which keeps languageData indices equal to
		// the ordinals used in getView; SYS_EDIT, DIA_EDIT and PLS_EDIT fall to the default icon.
		for (ITEM type : ITEM.values()) {
			switch (type) {
			case DATE:
				languageData.add(new SaveDataBase(R.drawable.view_list_date));
				break;
			case TIME:
				languageData.add(new SaveDataBase(R.drawable.view_list_clock));
				break;
			case IPD_SET:
				languageData.add(new SaveDataBase(R.drawable.view_list_ipd));
				break;
			case TEMP_EDIT:
				languageData.add(new SaveDataBase(R.drawable.view_list_therm));
				break;
			default:
				languageData.add(new SaveDataBase(R.drawable.view_list_alarm));
				break;
			}
		}
		this.lanAdpter = new ListAdapter(context, languageData, ProductRef.ALARM_ON_OFF);
		context.setListAdapter(this.lanAdpter);

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Only DATE and TIME react to taps; edit rows take input through their own fields and the
		// IPD row through its checkbox.
		ITEM type = ITEM.values()[position];
		switch (type) {
		case DATE:
			// The dialog gets the shared calendar as its starting value plus the same bounds that
			// onPickDate later enforces.
			DatepickerDialogFragment.newInstance(ProductRef.calendar, mMinCalendar, mMaxCalendar, dateOpdl).show(
					ProductRef.cur_activity.getFragmentManager(), "dialog");
			break;
		case TIME:
			TimepickerDialogFragment.newInstance(ProductRef.calendar, mMinCalendar, mMaxCalendar, timeOpdl).show(
					ProductRef.cur_activity.getFragmentManager(), "dialog");
			break;
		default:
			break;
		}

	}

	// Clamps the picked moment into [mMinCalendar, mMaxCalendar]
	private DatepickerDialogFragment.OnPickDateListener dateOpdl = new DatepickerDialogFragment.OnPickDateListener() {

		@Override
		public void onPickDate(Calendar c) {
			// Example: a pick seven years back is raised to mMinCalendar by the max step, and a
			// pick later than the moment initData ran is lowered to mMaxCalendar by the min step.
			ProductRef.calendar.setTimeInMillis(Math.max(c.getTimeInMillis(), mMinCalendar.getTimeInMillis()));
			ProductRef.calendar.setTimeInMillis(Math.min(ProductRef.calendar.getTimeInMillis(), mMaxCalendar.getTimeInMillis()));
			// Rebinds every row so the DATE and TIME rows show the new value from
			// ProductRef.calendar.
			lanAdpter.notifyDataSetChanged();
		}
	};

	/**
	 * Applies the same clamping as the date listener, so a time that would put the moment past
	 * when initData ran is held at mMaxCalendar.
	 */
	private TimepickerDialogFragment.OnPickTimeListener timeOpdl = new TimepickerDialogFragment.OnPickTimeListener() {

		@Override
		public void onPickTime(Calendar c) {
			ProductRef.calendar.setTimeInMillis(Math.max(c.getTimeInMillis(), mMinCalendar.getTimeInMillis()));
			ProductRef.calendar.setTimeInMillis(Math.min(ProductRef.calendar.getTimeInMillis(), mMaxCalendar.getTimeInMillis()));
			lanAdpter.notifyDataSetChanged();

		}
	};

	public static class ListAdapter extends BaseAdapter {
		private Vector<SaveDataBase> data;
		private LayoutInflater mInflater;

		public ListAdapter(Context context, Vector<SaveDataBase> data, int alarmOrOff) {
			mInflater = LayoutInflater.from(context);
			this.data = data;

			this.context = context;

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

		public class ViewHolder {
			TextView textViewAlarmTime;
			CheckBox selectCheck;
			ImageView titelImageView;
			ImageView modeImageView;
			TextView dataTextView;
			EditText inputEditText;

		}

		public Context context;

		/**
		 * Recycled views may come from any row type, so every branch sets the visibility of each
		 * widget instead of relying on the inflated defaults.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			SaveDataBase dataItem = data.get(position);

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.view_list_savedata_item, null);

				holder = new ViewHolder();
				holder.textViewAlarmTime = (TextView) convertView.findViewById(R.id.TextViewAlarmTime);
				holder.selectCheck = (CheckBox) convertView.findViewById(R.id.checkBoxSelect);
				holder.titelImageView = (ImageView) convertView.findViewById(R.id.imageViewTitle);
				holder.modeImageView = (ImageView) convertView.findViewById(R.id.imageViewMode);
				holder.dataTextView = (TextView) convertView.findViewById(R.id.textViewData);
				holder.inputEditText = (EditText) convertView.findViewById(R.id.editTextInput);

				RelativeLayout.LayoutParams param;
				// One LayoutParams object sized from ProductRef.titleImg (width, height) is shared
				// by the title and mode images.
				param = new RelativeLayout.LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]);
				holder.titelImageView.setLayoutParams(param);
				holder.modeImageView.setLayoutParams(param);

				holder.textViewAlarmTime.setTextSize((float) (1.05 * ProductRef.litTitleSize));
				holder.dataTextView.setTextSize((float) (1.05 * ProductRef.litTitleSize));
				holder.inputEditText.setTextSize((float) (1.05 * ProductRef.litTitleSize));
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			holder.titelImageView.setImageResource(dataItem.getResId());

			// Listeners are set on every bind; they find their row from the view id set below, not
			// from captured state.
			holder.inputEditText.setOnEditorActionListener(myOnEditorActionListener);

			holder.inputEditText.setOnFocusChangeListener(myOnFocusChangeListener);
			holder.dataTextView.setTextColor(Color.BLUE);

			// The row position is kept as the view id so the listeners can map back to ITEM
			holder.inputEditText.setId(position);
			holder.modeImageView.setVisibility(View.INVISIBLE);

			ITEM type = ITEM.values()[position];
			switch (type) {
			case DATE:

				holder.titelImageView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setText(SavePage.sDateFmt.format(ProductRef.calendar.getTime()));
				holder.dataTextView.setText(R.string.KP_DATE);

				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.inputEditText.setVisibility(View.INVISIBLE);

				break;
			case TIME:

				holder.titelImageView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setText(SavePage.sTimeFmt.format(ProductRef.calendar.getTime()));
				holder.textViewAlarmTime.setVisibility(View.VISIBLE);
				holder.dataTextView.setText(R.string.KP_TIME);
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.inputEditText.setVisibility(View.INVISIBLE);

				break;
			case IPD_SET:
				holder.titelImageView.setVisibility(View.VISIBLE);
				holder.dataTextView.setText(R.string.KP_IPD);
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
				holder.selectCheck.setVisibility(View.VISIBLE);
				holder.inputEditText.setVisibility(View.INVISIBLE);
				holder.selectCheck.setChecked(ProductRef.EDIT_IPD);
				break;
			default:
				// Cleared first so a recycled field doesn't keep another row's text; a stored
				// value of 0 counts as empty and leaves only the hint visible.
				holder.inputEditText.setText("");
				switch (type) {
				case SYS_EDIT:
					// The static field references are refreshed on each bind so the next row's
					// changeEdit call links to the field currently on screen.
					sysEditText = holder.inputEditText;
					holder.dataTextView.setText(R.string.label_sys);
					holder.inputEditText.setHint("20 ~ 300");

					if (ProductRef.EDIT_SYS != 0)
						holder.inputEditText.setText(String.valueOf(ProductRef.EDIT_SYS));

					break;
				case DIA_EDIT:
					diaEditText = holder.inputEditText;
					holder.dataTextView.setText(R.string.label_dia);
					holder.inputEditText.setHint("20 ~ 300");

					if (ProductRef.EDIT_DIA != 0)
						holder.inputEditText.setText(String.valueOf(ProductRef.EDIT_DIA));
					// Chains the systolic field to this one: typing three characters, such as 120,
					// in systolic moves focus here.
					changeEdit(sysEditText, diaEditText);
					break;
				case PLS_EDIT:
					plsEditText = holder.inputEditText;
					holder.dataTextView.setText(R.string.label_pulse);
					holder.inputEditText.setHint("40 ~ 200");

					if (ProductRef.EDIT_PULSE != 0)
						holder.inputEditText.setText(String.valueOf(ProductRef.EDIT_PULSE));
					changeEdit(diaEditText, plsEditText);
					break;
				case TEMP_EDIT:
					tempEditText = holder.inputEditText;
					holder.dataTextView.setText(R.string.body_temperature);

					// With Scale set, the field takes Celsius input, and the listeners convert it
					// through KpFunc.TempC2F before storing it; the stored value is shown back in
					// Celsius.
					if (ProductRef.Scale)
						holder.inputEditText.setHint("0~50℃");
					else
						holder.inputEditText.setHint("32~122℉");

					// With Scale on, the stored value passes through KpFunc.TempF2C before
					// display, the reverse of the TempC2F call the listeners use when saving.
					if (ProductRef.EDIT_TEMP != 0)
						holder.inputEditText.setText(String.valueOf(ProductRef.Scale
								? KpFunc.TempF2C(ProductRef.EDIT_TEMP) : ProductRef.EDIT_TEMP));
					changeEdit(plsEditText, tempEditText);
					break;
				default:
					break;
				}

				holder.inputEditText.setVisibility(View.VISIBLE);
				holder.inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				holder.dataTextView.setVisibility(View.VISIBLE);
				holder.selectCheck.setVisibility(View.INVISIBLE);
				holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
				holder.titelImageView.setVisibility(View.INVISIBLE);

				break;

			}

			holder.selectCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);

			return convertView;
		}

		// Moves focus to the next field once three characters have been typed
		public static void changeEdit(final EditText start, final EditText next) {
			// The watcher is kept in the tag keyed by R.id.editTextInput so a rebind removes the
			// previous one; without this, each getView call would stack another watcher on the
			// same field.
			Object oldWatcher = start.getTag(R.id.editTextInput);
			if (oldWatcher instanceof TextWatcher) {
				start.removeTextChangedListener((TextWatcher) oldWatcher);
			}
			TextWatcher watcher = new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Fires at exactly three characters, so a two-digit pulse like 72 never moves
					// focus on its own; a null next makes it a no-op.
					if (start.getText().length() == 3 && next != null) {
						next.requestFocus();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			};
			start.addTextChangedListener(watcher);
			start.setTag(R.id.editTextInput, watcher);
		}

		CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes straight into ProductRef.EDIT_IPD, which the IPD row reads back through
				// setChecked on each bind.
				ProductRef.EDIT_IPD = isChecked;
			}
		};

		View.OnFocusChangeListener myOnFocusChangeListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Saves only on focus loss, so moving to another field commits the value just
				// typed.
				if (hasFocus == true) {
					return;
				}
				try {
					final EditText editTextInput = (EditText) v;
					// Empty or non-integer text, such as an empty field or 36.5, throws
					// NumberFormatException and leaves the stored value unchanged.
					int value = Integer.parseInt(editTextInput.getText().toString());

					// The id is the row position set in getView, so it indexes ITEM directly.
					ITEM type = ITEM.values()[v.getId()];
					switch (type) {
					case SYS_EDIT:
						ProductRef.EDIT_SYS = value;
						break;
					case DIA_EDIT:
						ProductRef.EDIT_DIA = value;
						break;
					case PLS_EDIT:
						ProductRef.EDIT_PULSE = value;
						break;
					case TEMP_EDIT:
						ProductRef.EDIT_TEMP = 0;
						if (ProductRef.Scale) {
							ProductRef.EDIT_TEMP = KpFunc.TempC2F(value);
						} else {
							ProductRef.EDIT_TEMP = value;
						}
						break;
					default:
						break;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}

		};

		TextView.OnEditorActionListener myOnEditorActionListener = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				try {
					// Same parsing and mapping as the focus listener, so pressing Done stores the
					// value without waiting for focus to move.
					int value = Integer.parseInt(v.getText().toString());

					ITEM type = ITEM.values()[v.getId()];
					switch (type) {
					case SYS_EDIT:
						ProductRef.EDIT_SYS = value;
						break;
					case DIA_EDIT:
						ProductRef.EDIT_DIA = value;
						break;
					case PLS_EDIT:
						ProductRef.EDIT_PULSE = value;
						break;
					case TEMP_EDIT:
						if (ProductRef.Scale) {
							ProductRef.EDIT_TEMP = KpFunc.TempC2F(value);
						} else {
							ProductRef.EDIT_TEMP = value;
						}
						break;
					default:
						break;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				// Returning false leaves the action unconsumed, so the default handling for the
				// Done action still runs.
				return false;
			}
		};

	}

	/**
	 * Static, so the bounds set by the latest initData call are shared by every KpSave and its
	 * listeners.
	 */
	public static Calendar mMaxCalendar;
	public static Calendar mMinCalendar;

	/**
	 * Held statically; the picker listeners call notifyDataSetChanged on it after each pick.
	 */
	public static ListAdapter lanAdpter;

	/**
	 * The EditText last bound to each edit row, set in getView and passed to changeEdit to chain
	 * focus from one field to the next.
	 */
	public static EditText sysEditText;
	public static EditText diaEditText;
	public static EditText plsEditText;
	public static EditText tempEditText;

}
