/*
 * Builds the glucose entry list and handles taps on it. initData sets the allowed date range,
 * makes sure ProductRef.calendar exists, and gives the list one icon row per ITEM. A tap opens the
 * value dialog, flips the meal mark, or opens the date or time picker; the pickers' listeners
 * clamp the picked moment and refresh the list. The adapter reads ProductRef each time a row is
 * bound, so a change shows after notifyDataSetChanged. Binding the GLUCOSE row is also what copies
 * the edited values into the fields that are saved.
 */
package evvavik.ui.save;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.dialog.DatepickerDialogFragment;
import evvavik.dialog.TimepickerDialogFragment;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * Entry page for one glucose record: the value (POP.SET_CLUCOSE_VALUE fills EDIT_MG and EDIT_MMOL,
 * both times 10), the meal mark and the date and time. Row positions equal ITEM ordinals. The shown
 * value is also put in Glucose_Mg and Glucose_MMOL, the fields the KG manual save stores.
 */
public class KgSave extends SavePage {
	public KgSave(ListActivity c) {
		super(c);
	}

	public enum ITEM {GLUCOSE, ACPC, DATE, TIME}

	public static Calendar mMinCalendar;
	public static Calendar mMaxCalendar;

	@Override
	public void initData(float scale) {
		// The record time may lie from five years before this call up to the moment of this call.
		mMaxCalendar = new GregorianCalendar();
		mMinCalendar = (Calendar) mMaxCalendar.clone();
		mMinCalendar.add(Calendar.YEAR, -5);
		// An existing calendar is kept, so a date and time picked earlier survive a rebuild of the
		// page.
		if (null == ProductRef.calendar) {
			ProductRef.calendar = new GregorianCalendar();
		}
		languageData = new Vector<SaveDataBase>();
		// Rows are added in ITEM order, which lets onListItemClick and getView map a position
		// straight to ITEM.values()[position].
		for (ITEM eitem : ITEM.values()) {
			switch (eitem) {
				case GLUCOSE:
					languageData.add(new SaveDataBase(R.drawable.view_list_blood));
					break;
				case ACPC:
					languageData.add(new SaveDataBase(R.drawable.view_list_acpc));
					break;
				case DATE:
					languageData.add(new SaveDataBase(R.drawable.view_list_date));
					break;
				case TIME:
					languageData.add(new SaveDataBase(R.drawable.view_list_clock));
					break;
			}
		}
		lanAdpter = new ListAdapter(context, languageData);
		context.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A position past the last ITEM would throw here, so the list must hold exactly the rows
		// built in initData.
		switch (ITEM.values()[position]) {
			case GLUCOSE:
				DialogSwitch.info((EvvaVikActivity) context, POP.SET_CLUCOSE_VALUE.ordinal());
				break;
			case ACPC:
				// EDIT_ACPC set means before a meal (AC), stored as 0.
				ProductRef.EDIT_ACPC = !ProductRef.EDIT_ACPC;
				// Only the shown text depends on the flag, so the list is redrawn to show the new
				// mark.
				lanAdpter.notifyDataSetChanged();
				break;
			case DATE:
				DatepickerDialogFragment.newInstance(ProductRef.calendar, mMinCalendar, mMaxCalendar, dateOpdl).show(ProductRef.cur_activity.getFragmentManager(), "dialog");
				break;
			case TIME:
				TimepickerDialogFragment.newInstance(ProductRef.calendar, mMinCalendar, mMaxCalendar, timeOpdl).show(ProductRef.cur_activity.getFragmentManager(), "dialog");
				break;
		}
	}

	// Clamps the picked moment into [mMinCalendar, mMaxCalendar].
	private DatepickerDialogFragment.OnPickDateListener dateOpdl = new DatepickerDialogFragment.OnPickDateListener() {
		@Override
		public void onPickDate(Calendar date) {
			// A pick six years back becomes mMinCalendar. A future one becomes mMaxCalendar, which
			// is the moment initData ran.
			ProductRef.calendar.setTimeInMillis(Math.max(date.getTimeInMillis(), mMinCalendar.getTimeInMillis()));
			ProductRef.calendar.setTimeInMillis(Math.min(ProductRef.calendar.getTimeInMillis(), mMaxCalendar.getTimeInMillis()));
			lanAdpter.notifyDataSetChanged();
		}
	};
	private TimepickerDialogFragment.OnPickTimeListener timeOpdl = new TimepickerDialogFragment.OnPickTimeListener() {
		@Override
		public void onPickTime(Calendar time) {
			// The same clamp as the date listener, applied to the whole moment that the time
			// picker returns.
			ProductRef.calendar.setTimeInMillis(Math.max(time.getTimeInMillis(), mMinCalendar.getTimeInMillis()));
			ProductRef.calendar.setTimeInMillis(Math.min(ProductRef.calendar.getTimeInMillis(), mMaxCalendar.getTimeInMillis()));
			lanAdpter.notifyDataSetChanged();
		}
	};
	/**
	 * Static, so the listeners of any KgSave instance refresh whichever adapter initData set last.
	 */
	private static BaseAdapter lanAdpter = null;

	/**
	 * A static nested adapter: it reads only ProductRef and the row icons, never the enclosing
	 * page.
	 */
	static class ListAdapter extends BaseAdapter {

		private Vector<SaveDataBase> data;
		private LayoutInflater mInflater;

		ListAdapter(Context context, Vector<SaveDataBase> postData) {
			mInflater = LayoutInflater.from(context);
			data = postData;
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

		private class ViewHolder {
			TextView textViewAlarmTime;
			CheckBox selectCheck;
			ImageView titelImageView;
			ImageView modeImageView;
			TextView dataTextView;
			EditText inputEditText;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SaveDataBase info = data.get(position);
			ViewHolder holder;
			// Each view is inflated once and then recycled; the ViewHolder kept in the tag saves
			// repeated findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_list_savedata_item, null);
				holder = new ViewHolder();
				holder.textViewAlarmTime = (TextView) convertView.findViewById(R.id.TextViewAlarmTime);
				holder.selectCheck = (CheckBox) convertView.findViewById(R.id.checkBoxSelect);
				holder.titelImageView = (ImageView) convertView.findViewById(R.id.imageViewTitle);
				holder.modeImageView = (ImageView) convertView.findViewById(R.id.imageViewMode);
				holder.dataTextView = (TextView) convertView.findViewById(R.id.textViewData);
				holder.inputEditText = (EditText) convertView.findViewById(R.id.editTextInput);
				holder.titelImageView.setLayoutParams(new RelativeLayout.LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]));
				holder.textViewAlarmTime.setTextSize(ProductRef.listTeatSize);
				holder.dataTextView.setTextSize(ProductRef.listTeatSize);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every widget is reset before the switch, because a recycled view may still carry the
			// state of another row.
			holder.titelImageView.setImageResource(info.getResId());
			holder.titelImageView.setVisibility(View.VISIBLE);
			holder.dataTextView.setTextColor(Color.BLUE);
			holder.dataTextView.setVisibility(View.VISIBLE);
			holder.textViewAlarmTime.setVisibility(View.VISIBLE);
			holder.selectCheck.setVisibility(View.INVISIBLE);
			holder.inputEditText.setVisibility(View.INVISIBLE);
			holder.modeImageView.setVisibility(View.INVISIBLE);
			switch (ITEM.values()[position]) {
				case GLUCOSE:
					holder.dataTextView.setText("RECORD :");
					// Binding this row is what copies the edited values into the saved fields.
					// They are therefore current only once the list has been drawn after the last
					// edit.
					ProductRef.Glucose_Mg = ProductRef.EDIT_MG;
					ProductRef.Glucose_MMOL = ProductRef.EDIT_MMOL;
					// Nothing entered yet (EDIT_MMOL 0) shows dashes. 3100 shows "310 mg/dL",
					// 172 shows "17.2 mmol/L".
					if (ProductRef.EDIT_MMOL == 0)
						holder.textViewAlarmTime.setText(ProductRef.KGUNIT ? "--- mg/dL" : "--.- mmol/L");
					else if (ProductRef.KGUNIT)
						holder.textViewAlarmTime.setText((ProductRef.EDIT_MG / 10) + " mg/dL");
					else
						holder.textViewAlarmTime.setText(String.format("%4.1f", ProductRef.EDIT_MMOL / 10.0) + " mmol/L");
					break;
				case ACPC:
					holder.dataTextView.setText("AC/PC :");
					holder.textViewAlarmTime.setText(ProductRef.EDIT_ACPC ? "AC" : "PC");
					break;
				case DATE:
					// The DATE and TIME rows both format the one ProductRef.calendar, so either
					// picker changes both rows.
					holder.textViewAlarmTime.setText(sDateFmt.format(ProductRef.calendar.getTime()));
					holder.dataTextView.setText("DATE :");
					break;
				case TIME:
					holder.textViewAlarmTime.setText(sTimeFmt.format(ProductRef.calendar.getTime()));
					holder.dataTextView.setText("TIME :");
					break;
			}
			return convertView;
		}
	}
}
