/*
 * Builds the temperature entry list for a single record with its date and time, and handles taps
 * on it. keyC, keyF and limits are the hooks a subclass replaces; KeSave supplies its own keys and
 * range. The inner adapter calls these hooks while binding the RECORD row. There it publishes the
 * range to ProductRef for the temperature dialog, clamps and rewrites the stored value, and copies
 * both units into the saved fields. Date and time go through pickers whose listeners clamp the
 * result into the five-year window set in initData and then refresh the list.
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
import evvavik.ki.KiRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * Entry page for one KI temperature record with its date and time. Row positions equal ITEM
 * ordinals. The record value is kept in tenths under the Celsius or Fahrenheit key that the
 * temperature dialog (POP.SET_TEMP_VALUE) reads and writes; the shown record is also put in
 * Systolic and Diastolic, the fields the KI and KE manual save stores.
 */
public class KiSave extends SavePage {
	public KiSave(ListActivity c) {
		super(c);
	}

	public enum ITEM {RECORD, DATE, TIME}

	public static Calendar mMinCalendar;
	public static Calendar mMaxCalendar;

	/**
	 * Preference key of the record in tenths of a degree Celsius; keyF is the Fahrenheit one.
	 */
	protected String keyC() {
		return KiRef.SAVETRMPER;
	}

	protected String keyF() {
		return KiRef.SAVETRMPER_F;
	}

	/**
	 * {min, max, default} of the record in tenths: Celsius first, then Fahrenheit.
	 */
	protected int[][] limits() {
		// Index 0 is used when ProductRef.Scale is true (Celsius) and index 1 otherwise. The
		// defaults are 37.5 ℃ and 99.5 ℉.
		return new int[][]{{KiRef.MIN_TEMP_C, KiRef.MAX_TEMP_C, 375}, {KiRef.MIN_TEMP_F, KiRef.MAX_TEMP_F, 995}};
	}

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
		// Rows are added in ITEM order, RECORD first, whatever the order of the cases. Row
		// positions in the click handler and the adapter rely on that order.
		for (ITEM eitem : ITEM.values()) {
			switch (eitem) {
				case DATE:
					languageData.add(new SaveDataBase(R.drawable.view_list_date));
					break;
				case TIME:
					languageData.add(new SaveDataBase(R.drawable.view_list_clock));
					break;
				case RECORD:
					languageData.add(new SaveDataBase(R.drawable.view_list_therm));
					break;
			}
		}
		lanAdpter = new ListAdapter(context, languageData);
		context.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position must be below the ITEM count, or this lookup throws.
		switch (ITEM.values()[position]) {
			case RECORD:
				DialogSwitch.info((EvvaVikActivity) context, POP.SET_TEMP_VALUE.ordinal());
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
			// A pick more than five years back is raised to mMinCalendar, and a future one is
			// lowered to mMaxCalendar.
			ProductRef.calendar.setTimeInMillis(Math.max(date.getTimeInMillis(), mMinCalendar.getTimeInMillis()));
			ProductRef.calendar.setTimeInMillis(Math.min(ProductRef.calendar.getTimeInMillis(), mMaxCalendar.getTimeInMillis()));
			lanAdpter.notifyDataSetChanged();
		}
	};
	private TimepickerDialogFragment.OnPickTimeListener timeOpdl = new TimepickerDialogFragment.OnPickTimeListener() {
		@Override
		public void onPickTime(Calendar time) {
			// The same clamp as the date listener, applied to the moment that the time picker
			// returns.
			ProductRef.calendar.setTimeInMillis(Math.max(time.getTimeInMillis(), mMinCalendar.getTimeInMillis()));
			ProductRef.calendar.setTimeInMillis(Math.min(ProductRef.calendar.getTimeInMillis(), mMaxCalendar.getTimeInMillis()));
			lanAdpter.notifyDataSetChanged();
		}
	};
	/**
	 * Held per instance here, unlike KgSave's static adapter, so the listeners refresh this page's
	 * own list.
	 */
	private BaseAdapter lanAdpter = null;

	/**
	 * An inner, non-static class, so that getView can call the page's keyC, keyF and limits, which
	 * a subclass may override.
	 */
	class ListAdapter extends BaseAdapter {

		private Vector<SaveDataBase> data;
		private Context activity;
		private LayoutInflater mInflater;

		ListAdapter(Context context, Vector<SaveDataBase> postData) {
			mInflater = LayoutInflater.from(context);
			data = postData;
			// Kept for the SharedPreferences reads and writes in getView.
			activity = context;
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

			// Every widget is reset before the switch, because a recycled view may still carry
			// another row's state.
			holder.titelImageView.setImageResource(info.getResId());
			holder.titelImageView.setVisibility(View.VISIBLE);
			holder.dataTextView.setTextColor(Color.BLUE);
			holder.dataTextView.setVisibility(View.VISIBLE);
			holder.textViewAlarmTime.setVisibility(View.VISIBLE);
			holder.selectCheck.setVisibility(View.INVISIBLE);
			holder.inputEditText.setVisibility(View.INVISIBLE);
			holder.modeImageView.setVisibility(View.INVISIBLE);
			switch (ITEM.values()[position]) {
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
				case RECORD:
					holder.dataTextView.setText("RECORD :");
					// The dialog takes its range and start value from these fields; the stored
					// value is clamped into range and written back, so 450 in Celsius becomes the
					// maximum.
					int[] lim = limits()[ProductRef.Scale ? 0 : 1];
					ProductRef.mintmp = lim[0];
					ProductRef.maxtmp = lim[1];
					ProductRef.defaultTmp = lim[2];
					String key = ProductRef.Scale ? keyC() : keyF();
					// A missing key yields the default of the current unit, for example 375 for
					// Celsius.
					int tmp = SharedPrefsUtil.getValue(activity, key, ProductRef.defaultTmp);
					// With KeSave's Fahrenheit limits, a stored 1200 becomes 1110 and 800 becomes
					// 896.
					tmp = Math.max(Math.min(tmp, ProductRef.maxtmp), ProductRef.mintmp);
					// Written back so that the stored value and the one shown agree the next time
					// the key is read.
					SharedPrefsUtil.putValue(activity, key, tmp);
					// tmp is in tenths and divided as a float, so 375 shows "37.5 ℃".
					holder.textViewAlarmTime.setText((tmp / 10.f) + (ProductRef.Scale ? " ℃" : " ℉"));
					// The manual save stores Systolic (℃) and Diastolic (℉); the dialog keeps both
					// keys in step.
					ProductRef.Systolic = SharedPrefsUtil.getValue(activity, keyC(), limits()[0][2]);
					ProductRef.Diastolic = SharedPrefsUtil.getValue(activity, keyF(), limits()[1][2]);
					break;
			}
			return convertView;
		}
	}
}
