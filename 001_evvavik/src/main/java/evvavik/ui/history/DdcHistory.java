/*
 * Loads all DdcRecords, clears the ticks and lists the records through an adapter kept in
 * ProductRef.resultDataAdpter, each row showing the holder's name, the readings recordText joins,
 * and the measuring date and time. The row's check box writes its tick straight into
 * ProductRef.isSelected under the row's position; a tap elsewhere on the row copies the record
 * into ProductRef fields and switches to HISTORY_TO_RESULT. The record list is the adapter's only
 * copy, and getItem hands back the record at a position.
 */
package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.List;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.Card;
import evvavik.com.sqlite.DdcRecord;
import evvavik.com.sqlite.HealthCard;
import evvavik.com.sqlite.InsuranceCard;
import evvavik.misc.FullName;

/**
 * Hospital (DCC) history: the stored DdcRecords, newest first, each with the card holder's name
 * and the readings it holds. The row's check box marks it for the delete started from this page
 * (DeleteDccTask); a tap on the row shows the record on the result screen.
 */
public class DdcHistory extends HistoryPage {

	public DdcHistory(ListActivity context) {
		super(context);
	}

	@Override
	public void initData() {
		List<DdcRecord> records = DdcRecord.findAll(context);
		// Ticks go by row position, so a new list starts with none.
		ProductRef.isSelected = new SparseBooleanArray();
		// The adapter holds the list itself, so positions in ProductRef.isSelected index into this
		// list.
		ProductRef.resultDataAdpter = new ListAdapter(context, records);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	/**
	 * Puts the record into the fields HospitalResult draws, as the DCC reader does for a new one:
	 * temperature and weight in tenths, ACPC one below the stored value. A reading the record lacks
	 * shows as dashes (0).
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		DdcRecord record = (DdcRecord) ProductRef.resultDataAdpter.getItem(position);
		ProductRef.RESULT_ID = record.getId();

		// bpm is true only when the record has a blood-pressure measuring time; without one,
		// pressure and pulse are zero and IPD is false.
		boolean bpm = record.getMeasuredAtBpm() != null;
		ProductRef.Systolic = bpm ? record.getSysP() : 0;
		ProductRef.Diastolic = bpm ? record.getDiaP() : 0;
		ProductRef.Pulse = bpm ? record.getPulse() : 0;
		ProductRef.IPD = bpm && record.getIpd();
		// E.g. 36.5 becomes 365; the cast cuts toward zero, so 36.57 also becomes 365.
		ProductRef.Temperature = (record.getMeasuredAtTmm() != null) ? (int) (record.getTemp() * 10) : 0;
		// E.g. 62.5 kg becomes 625.
		ProductRef.Weight = (record.getMeasuredAtBmi() != null) ? record.getWeight() * 10 : 0;
		if (record.getMeasuredAtGlu() != null) {
			ProductRef.Blood_data = record.getGlucose();
			// E.g. a stored 1 becomes 0.
			ProductRef.ACPC = record.getAcpc() - 1;
		} else {
			// Only the glucose value is zeroed; ACPC keeps whatever an earlier result left in it.
			ProductRef.Blood_data = 0;
		}

		// For any other card, or null, both instanceof tests fail and userIdstr and userName keep
		// the values an earlier result left.
		Card card = record.getCard(context);
		if (card instanceof InsuranceCard) {
			ProductRef.userIdstr = ((InsuranceCard) card).getRocId();
			ProductRef.userName = ((InsuranceCard) card).getName();
		} else if (card instanceof HealthCard) {
			HealthCard healthCard = (HealthCard) card;
			// The card id needs at least seven characters here, or substring throws; its first
			// three characters go to the name.
			ProductRef.userIdstr = healthCard.getCardId().substring(7);
			ProductRef.userName = new FullName(healthCard.getFirstName(), healthCard.getLastName(),
					healthCard.getCardId().substring(0, 3)).getmFullName();
		}

		// Date and time both come from the one measuring time, formatted with the app's date and
		// time patterns.
		ProductRef.resultDate = new SimpleDateFormat(ProductRef.DATE_FORMAT).format(record.getMeasuredAt());
		ProductRef.resultTime = new SimpleDateFormat(ProductRef.TIME_FORMAT).format(record.getMeasuredAt());
		ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);
	}

	/**
	 * The readings a record holds, one after another: pressure and pulse, temperature, weight,
	 * glucose.
	 */
	static String recordText(DdcRecord record) {
		// A newline is added only once text is non-empty, so no line starts blank; e.g. 120/80,
		// pulse 72 and 36.5 give "120/80 72" then "36.5 ℃" on the next line, and a record with no
		// reading gives an empty string.
		StringBuilder text = new StringBuilder();
		if (record.getMeasuredAtBpm() != null)
			text.append(String.format("%d/%d %d", record.getSysP(), record.getDiaP(), record.getPulse()));
		if (record.getMeasuredAtTmm() != null)
			text.append(text.length() > 0 ? "\n" : "").append(String.format("%4.1f \u2103", record.getTemp()));
		if (record.getMeasuredAtBmi() != null)
			text.append(text.length() > 0 ? "\n" : "").append(String.format("%4.1f kg", record.getWeight()));
		if (record.getMeasuredAtGlu() != null)
			text.append(text.length() > 0 ? "\n" : "").append(record.getGlucose()).append(" mg/dL");
		return text.toString();
	}

	static class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Kept for the holder names and for checkSelectAll in the box's click listener.
		 */
		private Context context;
		private List<DdcRecord> data;

		public ListAdapter(Context context, List<DdcRecord> data) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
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

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DdcRecord record = data.get(position);
			View view;
			// A new view is inflated and its children looked up once; a recycled view brings its
			// ViewHolder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.list_item_del_ki, null);
				holder.textViewResult = (TextView) view.findViewById(R.id.textViewSys);
				holder.dataDate = (TextView) view.findViewById(R.id.textViewDate);
				holder.dataTime = (TextView) view.findViewById(R.id.textViewTime);
				holder.background = (LinearLayout) view.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				holder.select = (CheckBox) view.findViewById(R.id.checkBoxAll);
				// The result text is 80% of the list size, as the cell can hold several lines: a
				// name and up to four readings.
				holder.textViewResult.setTextSize((float) (ProductRef.listTeatSize * 0.8));
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				// The icons are set gone, so they take no space in this row.
				view.findViewById(R.id.imageViewSMS).setVisibility(View.GONE);
				view.findViewById(R.id.imageViewEmail).setVisibility(View.GONE);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			String name = record.getName(context);
			// A non-empty name takes the first line, above the readings.
			holder.textViewResult.setText((name.length() > 0 ? name + "\n" : "") + recordText(record));
			holder.dataDate.setText(new SimpleDateFormat(ProductRef.DATE_FORMAT).format(record.getMeasuredAt()));
			holder.dataTime.setText(new SimpleDateFormat(ProductRef.TIME_FORMAT).format(record.getMeasuredAt()));

			// The box marks the row for deletion; the rest of the row opens the result.
			holder.select.setOnClickListener(null);
			// setChecked only shows the stored tick and fires no click listener; the listener set
			// next captures this position, so a recycled box writes to the row it now shows.
			holder.select.setChecked(ProductRef.isSelected.get(position));
			holder.select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click handler runs after the box has flipped, so isChecked is the new
					// state; checkSelectAll runs only inside an EvvaVikActivity.
					ProductRef.isSelected.put(position, ((CheckBox) v).isChecked());
					if (context instanceof EvvaVikActivity)
						((EvvaVikActivity) context).checkSelectAll();
				}
			});

			// Even positions take history_bg1 and odd ones history_bg2, so a recycled view is
			// repainted for its new position.
			if ((position % 2) == 0) {
				holder.background.setBackgroundDrawable(holder.dr1);
			} else {
				holder.background.setBackgroundDrawable(holder.dr2);
			}
			return view;
		}

		private class ViewHolder {
			TextView textViewResult;
			TextView dataDate;
			TextView dataTime;
			LinearLayout background;
			Drawable dr1;
			Drawable dr2;
			CheckBox select;
		}
	}
}
