/*
 * Builds the glucose meter's settings list and handles its taps and check boxes. initData creates
 * one AlarmDataBase per INIT_ITEM in declaration order, and the adapter binds each row from shared
 * ProductRef and KgFunc state. A row tap toggles the unit or switches to the code or AC/PC screen.
 * The two NFC rows are driven by their check boxes instead; their states live in
 * ProductRef.isSelected under the row ordinal and are saved per product type. The adapter must be
 * built after ProductRef.select_type is set, because its constructor loads both check states from
 * keys that include it.
 */
package evvavik.ui.transfer;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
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

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.AlarmDataBase;
import evvavik.com.mainpage.ProductRef;
import evvavik.kg.KgFunc;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Settings list for the glucose meter. As in KeTransfer, a list position always equals the
 * INIT_ITEM ordinal. CODE and ACPC open their own screens (KG_Code, KG_ACPC); UNIT switches
 * between mg/dL and mmol/L.
 */
public class KgTransfer extends TransferPage {

	@Override
	public void initData(ListActivity curActivity, float listLayoutHeight) {
		super.initData(curActivity, listLayoutHeight);

		// The DATE and TIME rows carry the base page's time[0] and time[1]; the other rows carry
		// only an icon.
		Vector<AlarmDataBase> items = new Vector<AlarmDataBase>();
		for (INIT_ITEM itemSel : INIT_ITEM.values()) {
			switch (itemSel) {
				case DATE:
					items.add(new AlarmDataBase(R.drawable.view_list_date, time[0]));
					break;
				case TIME:
					items.add(new AlarmDataBase(R.drawable.view_list_clock, time[1]));
					break;
				case UNIT:
					items.add(new AlarmDataBase(R.drawable.view_list_blood));
					break;
				case CODE:
					items.add(new AlarmDataBase(R.drawable.view_list_lcd));
					break;
				case ACPC:
					items.add(new AlarmDataBase(R.drawable.view_list_acpc));
					break;
				case NFC_READ_MEM:
					items.add(new AlarmDataBase(R.drawable.transfer_in, true));
					break;
				case NFC_CLEAR_MEN:
					items.add(new AlarmDataBase(R.drawable.clear_mem, true));
					break;
			}
		}
		lanAdpter = new ListAdapter(curActivity, items);
		curActivity.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Indexing values() by position works because every INIT_ITEM has a row, in declaration
		// order.
		switch (INIT_ITEM.values()[position]) {
			case UNIT:
				// true means mg/dL and false means mmol/L, as getView shows it.
				ProductRef.KGUNIT = !ProductRef.KGUNIT;
				SharedPrefsUtil.putValue(curActivity, SharedPrefsUtil.KGUNIT, ProductRef.KGUNIT);
				ProductRef.refashScreen = true;
				break;
			case CODE:
				// CODE and ACPC only change the screen; their values are edited there and read
				// back from KgFunc here.
				ProductRef.setScreenType(SCREEN_TYPE.SET_CODE);
				break;
			case ACPC:
				ProductRef.setScreenType(SCREEN_TYPE.SET_ACPC);
				break;
			// Tapping the date, time or NFC rows does nothing here; the NFC rows change only
			// through their check boxes.
			default:
				break;
		}
	}

	static class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Vector<AlarmDataBase> items;
		Activity activity;

		ListAdapter(Context context, Vector<AlarmDataBase> items) {
			mInflater = LayoutInflater.from(context);
			this.items = items;
			// Kept as an Activity so the listener can write preferences later.
			activity = (Activity) context;
			// Keys carry ProductRef.select_type. Read defaults to on, clear defaults to off.
			ProductRef.isSelected.put(INIT_ITEM.NFC_READ_MEM.ordinal(),
					SharedPrefsUtil.getValue(activity, "read_mem" + ProductRef.select_type, true));
			ProductRef.isSelected.put(INIT_ITEM.NFC_CLEAR_MEN.ordinal(),
					SharedPrefsUtil.getValue(activity, "clear_mem" + ProductRef.select_type, false));
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * All rows share this one listener. It finds the row from the check box id rather than
		 * from a captured position, because row views are recycled.
		 */
		CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The id is the row position set in getView.
				switch (INIT_ITEM.values()[buttonView.getId()]) {
					case NFC_READ_MEM:
						// Updates the in-memory state first, so the next getView sets the box to
						// match.
						ProductRef.isSelected.put(buttonView.getId(), isChecked);
						SharedPrefsUtil.putValue(activity, "read_mem" + ProductRef.select_type, isChecked);
						break;
					case NFC_CLEAR_MEN:
						ProductRef.isSelected.put(buttonView.getId(), isChecked);
						SharedPrefsUtil.putValue(activity, "clear_mem" + ProductRef.select_type, isChecked);
						break;
					// The other rows keep their check box hidden, so a change on one of them is
					// ignored.
					default:
						break;
				}
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AlarmDataBase item = items.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.kp_view_list_alarm_item, null);
				holder = new ViewHolder();
				holder.textViewAlarmTime = (TextView) convertView.findViewById(R.id.TextViewAlarmTime);
				holder.selectCheck = (CheckBox) convertView.findViewById(R.id.checkBoxSelect);
				holder.unitCheck = (CheckBox) convertView.findViewById(R.id.checkBoxCF);
				holder.titelImageView = (ImageView) convertView.findViewById(R.id.imageViewTitle);
				holder.dataTextView = (TextView) convertView.findViewById(R.id.textViewData);
				holder.kPaTextView = (TextView) convertView.findViewById(R.id.textViewUnit);
				holder.background = (RelativeLayout) convertView.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				holder.textViewAlarmTime.setTextSize(ProductRef.litTitleSize);
				holder.dataTextView.setTextSize(ProductRef.litTitleSize);
				holder.kPaTextView.setTextSize(ProductRef.litTitleSize);
				holder.titelImageView.setLayoutParams(new RelativeLayout.LayoutParams(
						ProductRef.titleImg[0], ProductRef.titleImg[1]));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titelImageView.setImageResource(item.getResId());
			holder.dataTextView.setTextColor(Color.BLUE);
			// Even positions get the first background and odd positions the second.
			holder.background.setBackgroundDrawable(position % 2 == 0 ? holder.dr1 : holder.dr2);
			// Every visibility is reset on each bind, because a recycled view may come from an NFC
			// row with its check box shown and its value text hidden.
			holder.dataTextView.setVisibility(View.VISIBLE);
			holder.textViewAlarmTime.setVisibility(View.VISIBLE);
			holder.selectCheck.setVisibility(View.INVISIBLE);
			holder.unitCheck.setVisibility(View.INVISIBLE);
			holder.kPaTextView.setVisibility(View.INVISIBLE);

			// For example, position 3 gives CODE and position 5 gives NFC_READ_MEM.
			INIT_ITEM itemSel = INIT_ITEM.values()[position];
			switch (itemSel) {
				case DATE:
					holder.dataTextView.setText("DATE :");
					holder.textViewAlarmTime.setText(item.dateString());
					break;
				case TIME:
					holder.dataTextView.setText("TIME :");
					holder.textViewAlarmTime.setText(item.alarmString(ProductRef.is24Hour));
					break;
				case UNIT:
					holder.dataTextView.setText("UNIT :");
					holder.textViewAlarmTime.setText(ProductRef.KGUNIT ? "mg/dL" : "mmol/L");
					break;
				case CODE:
					// The code is unknown (0) until the meter reports it.
					holder.dataTextView.setText("CODE :");
					// A reported code of, say, 12 shows as "12".
					holder.textViewAlarmTime.setText(KgFunc.code == 0 ? "---" : String.valueOf(KgFunc.code));
					break;
				case ACPC:
					holder.dataTextView.setText("AC/PC :");
					// true shows AC and false shows PC.
					holder.textViewAlarmTime.setText(KgFunc.acpc ? "AC" : "PC");
					break;
				case NFC_READ_MEM:
				case NFC_CLEAR_MEN:
					// Both NFC rows share one layout: a label, with a visible check box in place
					// of the value text.
					holder.dataTextView.setText(itemSel == INIT_ITEM.NFC_READ_MEM ? "READ DATA:" : "CLEAR DATA:");
					holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
					holder.selectCheck.setVisibility(View.VISIBLE);
					break;
			}
			// The id is set before setChecked because setChecked can fire the listener, which
			// resolves the row from getId.
			holder.selectCheck.setOnCheckedChangeListener(null);
			holder.selectCheck.setId(position);
			holder.selectCheck.setChecked(ProductRef.isSelected.get(position));
			// Attached only after the state is set, so only a change the user makes reaches the
			// listener and writes preferences.
			holder.selectCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
			return convertView;
		}

		private class ViewHolder {
			TextView textViewAlarmTime;
			TextView dataTextView;
			TextView kPaTextView;
			CheckBox selectCheck;
			CheckBox unitCheck;
			RelativeLayout background;
			Drawable dr1;
			Drawable dr2;
			ImageView titelImageView;
		}
	}

	/**
	 * Declaration order is the row order; the ordinal is the list position and the check box id.
	 */
	public enum INIT_ITEM {
		DATE,
		TIME,
		UNIT,
		CODE,
		ACPC,
		/**
		 * The ordinals of NFC_READ_MEM and NFC_CLEAR_MEN key isSelected, the check box ids and the
		 * row lookup in the listener, so reordering or inserting constants before them shifts all
		 * three.
		 */
		NFC_READ_MEM,
		NFC_CLEAR_MEN,
	}
}
