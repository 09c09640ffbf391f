/*
 * Shows the KB scale's weight unit as a single settings row and lets a tap move to the next unit.
 * initData loads the stored unit index into the shared ProductRef.iWeiUnitShow before the adapter
 * is built, so the first bind already names the right unit. onListItemClick advances that same
 * field, saves it and rebinds. The adapter reads the field on every getView rather than keeping
 * its own copy, so the row, the preference and any screen reading ProductRef stay in step.
 */
package evvavik.ui.transfer;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.PID;
import evvavik.com.frame.AlarmDataBase;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Settings list for the KB body scale: the weight unit it shows (Kg, lb, st). A tap moves to the
 * next unit and stores its index under "wei_unit" + the KB ordinal, where the main screen and
 * KbRef read it. A list position equals the INIT_ITEM ordinal.
 */
public class KbTransfer extends TransferPage {

	@Override
	public void initData(ListActivity curActivity, float scale) {
		super.initData(curActivity, scale);

		// Each AlarmDataBase holds only the row icon. The loop follows enum order, so a position
		// and its ordinal match.
		Vector<AlarmDataBase> items = new Vector<AlarmDataBase>();
		for (INIT_ITEM itemSel : INIT_ITEM.values()) {
			switch (itemSel) {
			case UNIT:
				items.add(new AlarmDataBase(R.drawable.view_weight));
				break;
			}
		}
		// Index 0, the first entry of ProductRef.WeiUnit, is used when nothing has been stored
		// yet.
		ProductRef.iWeiUnitShow = SharedPrefsUtil.getValue(curActivity, unitKey(), 0);

		lanAdpter = new ListAdapter(curActivity, items);
		curActivity.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		switch (INIT_ITEM.values()[position]) {
		case UNIT:
			// Wraps around the unit table: with three units, index 2 goes to (2 + 1) % 3 = 0.
			ProductRef.iWeiUnitShow = (ProductRef.iWeiUnitShow + 1) % ProductRef.WeiUnit.length;
			SharedPrefsUtil.putValue(curActivity, unitKey(), ProductRef.iWeiUnitShow);
			// Rebinds the visible row so it shows the new unit name at once.
			lanAdpter.notifyDataSetChanged();
			// Flags other screens to redraw with the new unit.
			ProductRef.refashScreen = true;
			break;
		}
	}

	/**
	 * Builds the key from SharedPrefsUtil.SET_WEIGHT_UNIT followed by the KB ordinal, so this
	 * product's unit is stored apart from the others.
	 */
	private static String unitKey() {
		return SharedPrefsUtil.SET_WEIGHT_UNIT + PID.KB.ordinal();
	}

	static class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Vector<AlarmDataBase> items;

		public ListAdapter(Context context, Vector<AlarmDataBase> items) {
			mInflater = LayoutInflater.from(context);
			this.items = items;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlarmDataBase item = items.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.kp_view_list_alarm_item, null);
				holder = new ViewHolder();
				holder.textViewValue = (TextView) convertView.findViewById(R.id.TextViewAlarmTime);
				holder.titelImageView = (ImageView) convertView.findViewById(R.id.imageViewTitle);
				holder.dataTextView = (TextView) convertView.findViewById(R.id.textViewData);
				holder.background = (RelativeLayout) convertView.findViewById(R.id.itemList);
				// The two alternating backgrounds are loaded once per inflated row and kept in its
				// holder, so a recycled row only swaps drawables.
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				holder.textViewValue.setTextSize(ProductRef.litTitleSize);
				holder.dataTextView.setTextSize(ProductRef.litTitleSize);
				holder.titelImageView.setLayoutParams(new RelativeLayout.LayoutParams(
						ProductRef.titleImg[0], ProductRef.titleImg[1]));
				// No row of this page has a check box or a unit label.
				((CheckBox) convertView.findViewById(R.id.checkBoxSelect)).setVisibility(View.INVISIBLE);
				((CheckBox) convertView.findViewById(R.id.checkBoxCF)).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.textViewUnit).setVisibility(View.INVISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titelImageView.setImageResource(item.getResId());
			holder.dataTextView.setTextColor(Color.BLUE);
			// Even positions take the first background and odd positions the second.
			holder.background.setBackgroundDrawable((position % 2 == 0) ? holder.dr1 : holder.dr2);

			switch (INIT_ITEM.values()[position]) {
			case UNIT:
				holder.dataTextView.setText("UNIT :");
				// iWeiUnitShow must be a valid index into WeiUnit; the modulo in onListItemClick
				// keeps every value it writes in range.
				holder.textViewValue.setText(ProductRef.WeiUnit[ProductRef.iWeiUnitShow]);
				break;
			}
			return convertView;
		}

		private class ViewHolder {
			TextView textViewValue;
			TextView dataTextView;
			RelativeLayout background;
			Drawable dr1;
			Drawable dr2;
			ImageView titelImageView;
		}
	}

	/**
	 * Declaration order is the row order.
	 */
	public enum INIT_ITEM {
		UNIT,
	}
}
