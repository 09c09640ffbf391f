package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ki.KiRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;
import evvavik.ui.delete.DeleteAdaper;

/**
 * OUWATCH history. The watch stands for the product KwRef reports as current, so the rows are that
 * product's records, read from the database its own pages save to (for the current user and, for
 * KI, the current mode). Each row keeps its database name, which DeleteTask and the result
 * screen's delete use.
 */
public class KwHistory extends HistoryPage {

	public KwHistory(ListActivity context) {
		super(context);
	}

	@Override
	public void initData() {
		initData(null, null);
	}

	/**
	 * Lists the rows matching selection (SQL with ? arguments), or all rows when it is null.
	 */
	public void initData(String selection, String[] selectionArgs) {
		resultData = loadRecords(context, selection, selectionArgs);
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData, false);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		DataBank data = (DataBank) ProductRef.resultDataAdpter.getItem(position);
		ProductRef.RESULT_ID = data.getId();
		ProductRef.resultDbName = data.getDbName();
		ProductRef.resultDate = data.getDate();
		ProductRef.resultTime = data.getTime();
		ProductRef.INFO = data.getIpd();

		switch (data.getProduct()) {
			case KB:
				ProductRef.Weight = data.getWeight();
				ProductRef.Bmi = data.getBmi();
				ProductRef.Fat = data.getFat();
				ProductRef.Visfat = data.getVisfat();
				ProductRef.Bone = data.getBone();
				ProductRef.Water = data.getWater();
				ProductRef.Muscle = data.getMuscle();
				ProductRef.Bmr = data.getBmr();
				break;
			case KP:
				ProductRef.Systolic = data.getSystonic();
				ProductRef.Diastolic = data.getDiastonic();
				ProductRef.Pulse = data.getHeartrate();
				// Bit 0 of ipd marks IPD.
				ProductRef.IPD = ((data.getIpd() & 0x01) == 0x01);
				ProductRef.temperatureF = data.getTemp();
				ProductRef.haveTemp = data.getHaveTempBoolean();
				break;
			case KG:
				ProductRef.Systolic = data.getSystonic();
				ProductRef.Diastolic = data.getDiastonic();
				// SaveResult keeps AC (0) or PC (1) in the heartrate column.
				ProductRef.ACPC = data.getHeartrate();
				break;
			default:
				// Thermometers: Celsius in systonic, Fahrenheit in diastonic.
				ProductRef.Systolic = data.getSystonic();
				ProductRef.Diastolic = data.getDiastonic();
				break;
		}
		ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);

		try {
			((EvvaVikActivity) context).resultSpeaker(STATUS.VOICE_RESULT_AGO);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The database of an OUWATCH product for the current user, named as that product's own pages
	 * name it; null when no product is selected.
	 */
	public static String getDatabaseName(KwRef.PRODUCT product) {
		if (product == null)
			return null;
		String name;
		switch (product) {
			case KG:
				name = "kg_result_data_db_";
				break;
			case KB:
				name = "kb_result_data_db_";
				break;
			case KP:
				name = "result_data_db_";
				break;
			case KI:
				name = "ki_result_data_db_" + KiRef.MODE.values()[KiRef.SelectMode].toString();
				break;
			case BBT:
				name = KdRef.getDatabaseName(KdRef.PRODUCT.BBT);
				break;
			default:
				name = KdRef.getDatabaseName(KdRef.PRODUCT.CBT);
				break;
		}
		return name + ProductRef.userId;
	}

	/**
	 * The current product's records, newest first. KB rows hold the body values (weight and bone
	 * in tenths of a kg, the rest in tenths), the others their readings as stored.
	 */
	public static Vector<DataBank> loadRecords(Context context, String selection, String[] selectionArgs) {
		Vector<DataBank> records = new Vector<DataBank>();
		KwRef.PRODUCT product = KwRef.getCurProduct();
		String dbName = getDatabaseName(product);
		if (dbName == null)
			return records;

		SQLiteDatabase db = new DBConnection(context, dbName).getReadableDatabase();
		Cursor c = db.query("resultdata", null, selection, selectionArgs, null, null, "mydatetime DESC , id DESC");
		while (c.moveToNext()) {
			String[] dTime = new String[2];
			dTime[0] = DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
			dTime[1] = DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
			DataBank data;
			if (product == KwRef.PRODUCT.KB) {
				double[] value = new double[10];
				value[0] = c.getDouble(c.getColumnIndex("id"));
				value[1] = c.getDouble(c.getColumnIndex("year"));
				value[2] = c.getDouble(c.getColumnIndex("month"));
				value[3] = c.getDouble(c.getColumnIndex("day"));
				value[4] = c.getDouble(c.getColumnIndex("hour"));
				value[5] = c.getDouble(c.getColumnIndex("minute"));
				value[6] = c.getDouble(c.getColumnIndex("second"));
				value[7] = c.getDouble(c.getColumnIndex("systonic"));
				value[8] = c.getDouble(c.getColumnIndex("diastonic"));
				value[9] = c.getDouble(c.getColumnIndex("ipd"));
				data = new DataBank(dTime, value, true);
			} else {
				int[] value = new int[7];
				value[0] = c.getInt(c.getColumnIndex("id"));
				value[1] = c.getInt(c.getColumnIndex("systonic"));
				value[2] = c.getInt(c.getColumnIndex("diastonic"));
				value[3] = c.getInt(c.getColumnIndex("heartrate"));
				value[4] = c.getInt(c.getColumnIndex("ipd"));
				value[5] = c.getInt(c.getColumnIndex("temperature"));
				value[6] = c.getInt(c.getColumnIndex("haveTemperature"));
				data = new DataBank(dTime, value, c.getString(c.getColumnIndex("uid")));
			}
			data.setProduct(product);
			data.setDbName(dbName);
			records.add(data);
		}
		c.close();
		db.close();
		return records;
	}

	/**
	 * The reading of a row as its product shows it, in the units chosen in ProductRef.
	 */
	public static String recordText(DataBank data) {
		switch (data.getProduct()) {
			case KP:
				return String.format("%d/%d %d", data.getSystonic(), data.getDiastonic(), data.getHeartrate());
			case KG:
				if (ProductRef.KGUNIT)
					return data.getSystonic() + " mg/dL";
				return String.format("%4.1f mmol/L", data.getDiastonic() / 10.0);
			case KB:
				return String.format("%4.1f %s", ProductRef.getWeight(data.getWeight()) / 10.0,
						ProductRef.WeiUnit[ProductRef.iWeiUnitShow]);
			case BBT:
				// BBT keeps hundredths of a degree.
				if (ProductRef.Scale)
					return String.format("%5.2f \u2103", data.getSystonic() / 100.0);
				return String.format("%5.2f \u2109", data.getDiastonic() / 100.0);
			default:
				if (ProductRef.Scale)
					return String.format("%4.1f \u2103", data.getSystonic() / 10.0);
				return String.format("%4.1f \u2109", data.getDiastonic() / 10.0);
		}
	}

	/**
	 * What the notice column adds: IPD for blood pressure, AC or PC for glucose, BMI for the
	 * scale.
	 */
	public static String noticeText(DataBank data) {
		switch (data.getProduct()) {
			case KP:
				return ((data.getIpd() & 0x01) == 0x01) ? "IPD" : "";
			case KG:
				return (data.getHeartrate() == 0) ? "AC" : "PC";
			case KB:
				return (data.getBmi() == 0) ? "" : String.format("BMI %4.1f", data.getBmi() / 10.0);
			default:
				return "";
		}
	}

	public static int iconRes(KwRef.PRODUCT product) {
		switch (product) {
			case KG:
				return R.drawable.main_kg;
			case BBT:
				return R.drawable.main_kd;
			case KB:
				return R.drawable.main_kn;
			case KP:
				return R.drawable.main_kp;
			case KI:
				return R.drawable.main_ki;
			default:
				return R.drawable.main_kd122;
		}
	}

	/**
	 * Rows of the OUWATCH history and delete pages. With selectable set each row shows its check
	 * box (ProductRef.isSelected by position) and hides the notice, as the delete title does.
	 */
	public static class ListAdapter extends DeleteAdaper {

		private LayoutInflater mInflater;
		private boolean selectable;

		public ListAdapter(Context context, Vector<DataBank> data, boolean selectable) {
			super(context, data);
			mInflater = LayoutInflater.from(context);
			this.selectable = selectable;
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
			DataBank currentData = data.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.kw_list_item_history, null);
				holder.select = (CheckBox) convertView.findViewById(R.id.checkBox);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.record = (TextView) convertView.findViewById(R.id.record);
				holder.notice = (TextView) convertView.findViewById(R.id.notice);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.icon.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						ProductRef.titleImg[0], ProductRef.titleImg[1]));
				holder.record.setTextSize(ProductRef.listTeatSize);
				holder.notice.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				holder.date.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				holder.time.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				holder.select.setVisibility(selectable ? View.VISIBLE : View.GONE);
				holder.notice.setVisibility(selectable ? View.GONE : View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.icon.setImageResource(iconRes(currentData.getProduct()));
			holder.record.setText(recordText(currentData));
			holder.notice.setText(noticeText(currentData));
			holder.date.setText(currentData.getDate());
			holder.time.setText(currentData.getTime());
			if (selectable)
				holder.select.setChecked(ProductRef.isSelected.get(position));

			convertView.setBackgroundResource((position % 2 == 0) ? R.drawable.history_bg1 : R.drawable.history_bg2);
			return convertView;
		}

		public class ViewHolder {
			public CheckBox select;
			ImageView icon;
			TextView record;
			TextView notice;
			TextView date;
			TextView time;
		}
	}
}
