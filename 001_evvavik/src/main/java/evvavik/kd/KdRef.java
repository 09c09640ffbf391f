/*
 * Holds the static settings and lookup tables for the thermometer products. It tracks the selected
 * PRODUCT, maps products, MODE values and humidity readings to drawables, and names the
 * per-product SQLite result databases. Alarm, backlight and turn-off settings live in a private
 * SharedPreferences file reached through mContext, so init must run before any getter, setter or
 * setProduct call. init also merges each user's old BASAL database into the BBT one. Result
 * history is read per user by appending ProductRef.userId to the database name, and the chosen RFC
 * mode is kept in ProductRef.KdRfcType, which getKdRfcTypeDrawableRes steps through and
 * resetKdRfcType restores from the newest stored row.
 */
package evvavik.kd;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvavik.dev.R;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.User;

public class KdRef {
	private static final String TAG;
	/**
	 * Set only by init; getPref, setProduct and fetchHistoricalHighLowTemperature read it, so they
	 * need init to have run first.
	 */
	private static Context mContext;

	public enum PRODUCT {
		BBT, CBT, NFC, DTT
	}

	/**
	 * Stored in preferences by ordinal, so reordering these constants changes what saved values
	 * mean.
	 */
	public static enum TYPE {
		BODY, BATH
	}

	/**
	 * Temperature limits are integers in tenths of a degree, so 100 reads as 10.0 C; the bath
	 * limits below use thousandths, so 50000 is 50.000 F.
	 */
	public static final int MIN_LIQUID_C = 100;// 10.0C
	public static final int MAX_LIQUID_C = 800;// 80.0C

	public static final int MIN_TEMP_C = 320;// 32.0C
	public static final int MAX_TEMP_C = 439;// 43.9C

	public static final int MAX_TEMP_F = 1110;// 111.0 F
	public static final int MIN_TEMP_F = 896;// 89.6 F

	public static final int MAX_BATH_TEMP_F = 122000;// 122.000 F
	public static final int MIN_BATH_TEMP_F = 50000;// 50.000 F

	/**
	 * Humidity uses tenths of a percent, the same scale getHumidityDrawableRes expects.
	 */
	public static final int ALARM_HUMIDITY = 700;// 70.0 %
	public static final int ALARM_TEMP_C = 375;// 37.5 C

	public static final int MIN_DDT_TEMP_C = 350;// 35.0C
	public static final int MAX_DDT_TEMP_C = 420;// 42.0C

	public static final int MIN_DDT_TEMP_F = 950;// 95.0 F
	public static final int MAX_DDT_TEMP_F = 1076;// 107.6 F

	static final int DEFAULT_RSET_TIME = 5;
	static final int MAX_RSET_TIME = 12;

	public static final String ALARM_NEXT_SERVING = "alarm_next_serving";
	public static final String ALARM_NEXT_SERVING_CHECKED = "alarm_next_serving_checked";
	public static final String DISINFECT = "disinfect";
	public static final String DISINFECT_CHECKED = "disinfect_checked";
	public static final String FAVER_ALARM = "faver_alarm";
	public static final String FAVER_ALARM_F = "faver_alarm_f";
	public static final String REMINDER_DIAPER = "reminder_diaper";
	public static final String REMINDER_DIAPER_CHECKED = "reminder_diaper_checked";
	public static final String REMINDER_MAKING = "reminder_making";
	public static final String REMINDER_MAKING_CHECKED = "reminder_making_checked";
	public static final String REMINDER_MAKING_F = "reminder_making_f";
	public static final String REMINDER_SERVING = "reminder_serving";
	public static final String REMINDER_SERVING_CHECKED = "reminder_serving_checked";
	public static final String REMINDER_SERVING_F = "reminder_serving_f";
	public static final String REMINDER_TEMPERATURE = "reminder_temperature";
	public static final String REMINDER_TEMPERATURE_CHECKED = "reminder_temperature_checked";
	public static final String REMINDER_TEMPERATURE_F = "reminder_temperature_f";
	public static final String SAVETRMPER = "kd122_save_temper";
	public static final String SAVETRMPER_F = "kd122_save_temper_f";

	public static int SelectMode = 0;
	public static int Offset_c = 0;
	public static int Offset_f = 0;
	/**
	 * Ten drawable ids looked up by position; several positions share one image.
	 */
	public static final int[] itemResid = new int[] { R.drawable.main_kd122,
			R.drawable.main_kd122, R.drawable.main_kd122,
			R.drawable.main_kd122, R.drawable.main_kd122,
			R.drawable.main_kd122, R.drawable.main_ambient,
			R.drawable.main_kd_2112, R.drawable.main_kd_2112,
			R.drawable.main_kd_2160 };

	/**
	 * Current product, returned by getProduct() and changed only through setProduct.
	 */
	private static PRODUCT selectProduct = APP.KD_DEFAULT_PRODUCT;

	static {
		TAG = "KdRef";
	}

	private static final String PREF_TEMP_TYPE = "tempType";

	/**
	 * Alarm and turn-off temperatures are stored in Fahrenheit; the Celsius overloads convert on
	 * each read and write.
	 */
	private static final String PREF_LOW_TEMPERATURE_ALARM = "lowTemperatureAlarm";
	private static final float PREF_LOW_TEMPERATURE_ALARM_DEFAULT = 96.8f; // 36.0f
																			// degreeC

	private static final String PREF_LOW_TEMPERATURE_ALARM_ENABLE = "lowTemperatureAlarmEnable";
	private static final boolean PREF_LOW_TEMPERATURE_ALARM_ENABLE_DEFAULT = true;

	private static final String PREF_HIGH_TEMPERATURE_ALARM = "highTemperatureAlarm";
	private static final float PREF_HIGH_TEMPERATURE_ALARM_DEFAULT = 100.4f; // 38.0f
																				// degreeC

	private static final String PREF_HIGH_TEMPERATURE_ALARM_ENABLE = "highTemperatureAlarmEnable";
	private static final boolean PREF_HIGH_TEMPERATURE_ALARM_ENABLE_DEFAULT = true;

	private static final String PREF_BLUE_BACKLIGHT_ENABLE = "blueBacklightEnable";
	private static final boolean PREF_BLUE_BACKLIGHT_ENABLE_DEFAULT = true;

	private static final String PREF_RED_BACKLIGHT_ENABLE = "redBacklightEnable";
	private static final boolean PREF_RED_BACKLIGHT_ENABLE_DEFAULT = true;

	private static final String PREF_GREEN_BACKLIGHT_ENABLE = "greenBacklightEnable";
	private static final boolean PREF_GREEN_BACKLIGHT_ENABLE_DEFAULT = true;

	private static final String PREF_ALARM_ENABLE = "alarmEnable";
	private static final boolean PREF_ALARM_ENABLE_DEFAULT = true;

	private static final String PREF_TURN_OFF = "trunOff";
	private static final int PREF_TURN_OFF_DEFAULT = 10;

	private static final String PREF_TURN_OFF_TEMP = "trunOffTemp";
	private static final float PREF_TURN_OFF_TEMP_DEFAULT = 86.0f; // 30.0f
																	// degreeC

	private static final String PREF_TURN_OFF_ENABLE = "trunOffEnable";
	private static final boolean PREF_TURN_OFF_ENABLE_DEFAULT = true;

	/**
	 * TYPE.BODY has ordinal 0, so a fresh install reads as BODY.
	 */
	private static final int PREF_TEMP_TYPE_DEFAULT = TYPE.BODY.ordinal();
	public static final String DATA_DB = "kd_result_data_db_";
	public static final String INFO = "ipd";

	public static final String VIEWMODE = "temper_view_mode";

	private static final String TABLE_NAME = "resultdata";

	/**
	 * Column names in the result table; several constants share a column, such as Temperture and
	 * LowTemperture both naming systonic, so queries written with either reach the same data.
	 */
	public static final String Temperture = "systonic";
	public static final String Fahrenheit = "diastonic";
	public static final String RFCFormatType = "heartrate";
	public static final String LowTemperture = "systonic";
	public static final String HighTemperture = "diastonic";
	public static final String Alarm = "temperatureOpen";
	public static final String Humidity = "temperature";
	public static final String RealTemperture = "heartrate";

	/**
	 * The history fetch takes the minimum of the year column as the lowest reading and the maximum
	 * of the month column as the highest.
	 */
	public static final String HistoryLowTemperture = "year";
	public static final String HistoryHighTemperture = "month";

	private static final String DATETIME = "mydatetime";

	/**
	 * Format strings for the SQL expressions built in fetchHistoricalHighLowTemperature;
	 * DATE_FORMAT applied to DATETIME gives date(mydatetime).
	 */
	private static final String MAX_FORMAT = "max(%s)";
	private static final String MIN_FORMAT = "min(%s)";
	private static final String DATE = "date";
	private static final String TIME = "time";
	private static final String DATE_FORMAT = "date(%s)";
	private static final String TIME_FORMAT = "time(%s)";
	private static final String AS = " as ";
	private static final String DESC = " desc";

	/**
	 * Filled by fetchHistoricalHighLowTemperature; null until it runs and reads a row.
	 */
	public static String historicalLowTemperatureDate;

	public static String historicalLowTemperatureTime;

	public static String historicalHighTemperatureDate;

	public static String historicalHighTemperatureTime;
	/**
	 * Products mapped to the MODE values they support; getProduct(MODE) reads it to choose a
	 * product.
	 */
	public static HashMap<PRODUCT, Set<MODE>> supportedMode = new HashMap<PRODUCT, Set<MODE>>();

	/**
	 * Icon drawable per product name; NFC in bath type uses the combined key NFCBATH. getIconResId
	 * rewrites these entries at run time.
	 */
	private static final HashMap<String, Integer> ICON_RES_ID = new HashMap<String, Integer>();

	static {
		ICON_RES_ID.put(PRODUCT.CBT.toString(), R.drawable.main_kd122);
		ICON_RES_ID.put(PRODUCT.NFC.toString(), R.drawable.main_kd122);
		ICON_RES_ID.put(PRODUCT.NFC.toString() + TYPE.BATH.toString(),
				R.drawable.main_kd1290);
		ICON_RES_ID.put(PRODUCT.DTT.toString(), R.drawable.main_dtt);
		ICON_RES_ID.put(PRODUCT.BBT.toString(), R.drawable.main_kd_2160);
	}

	/**
	 * Fetch the historical low (year) and high (month) temperatures with their
	 * date and time from the database
	 */
	public static void fetchHistoricalHighLowTemperature() {
		// Each user has a separate database, named by the product database name plus
		// ProductRef.userId, for example kd_result_data_db_BBT followed by the user id.
		DBConnection connection = new DBConnection(mContext,
				getDatabaseName() + ProductRef.userId);
		SQLiteDatabase openHelper = connection.getReadableDatabase();

		// An aggregate min() without GROUP BY returns one row, and SQLite fills the bare date,
		// time and mydatetime columns from the row holding that minimum, so the date and time
		// belong to the lowest reading. Only values within the bath limits 50000 to 122000 are
		// considered.
		Cursor c = openHelper.query(TABLE_NAME, 
				new String[]{ 
				String.format(MIN_FORMAT, HistoryLowTemperture) + AS + HistoryLowTemperture, 
				String.format(DATE_FORMAT, DATETIME) + AS + DATE,
				String.format(TIME_FORMAT, DATETIME) + AS + TIME,
				DATETIME}, 
				HistoryLowTemperture + " >= ? and "
				+ HistoryLowTemperture + " <= ?", new String[] {
						String.valueOf(KdRef.MIN_BATH_TEMP_F),
						String.valueOf(KdRef.MAX_BATH_TEMP_F) }, null, null,
						DATETIME + KdRef.DESC);
		// The aggregate row exists even when no stored row matches; in that case the date and time
		// columns are null, so the two strings become null.
		if (c.moveToNext()) {
			ProductRef.YEAR = c.getInt(c.getColumnIndex(HistoryLowTemperture));
			historicalLowTemperatureDate = c.getString(c.getColumnIndex(DATE));
			historicalLowTemperatureTime = c.getString(c.getColumnIndex(TIME));
		}
		c.close();
		// Same query with max() on the month column, giving the highest reading with its own date
		// and time.
		Cursor c1 = openHelper.query(TABLE_NAME, 
				new String[]{ 
				String.format(MAX_FORMAT, HistoryHighTemperture) + AS + HistoryHighTemperture, 
				String.format(DATE_FORMAT, DATETIME) + AS + DATE,
				String.format(TIME_FORMAT, DATETIME) + AS + TIME,
				DATETIME}, 
			    HistoryHighTemperture + " >= ? and "
						+ HistoryHighTemperture + " <= ?", new String[] {
					String.valueOf(KdRef.MIN_BATH_TEMP_F),
					String.valueOf(KdRef.MAX_BATH_TEMP_F) }, null, null, 
					DATETIME + KdRef.DESC);

		if (c1.moveToNext()) {
			ProductRef.MONTH = c1
					.getInt(c1.getColumnIndex(HistoryHighTemperture));
			historicalHighTemperatureDate = c1
					.getString(c1.getColumnIndex(DATE));
			historicalHighTemperatureTime = c1
					.getString(c1.getColumnIndex(TIME));
		}
		c1.close();

		openHelper.close();
	}

	/**
	 * Stores the context for the preference and database helpers, then migrates old databases.
	 * run() is called directly on the Thread object, so upgradeDb finishes on the calling thread
	 * before init returns.
	 */
	public static void init(final Context context) {
		mContext = context;
		(new Thread(new Runnable() {

			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				upgradeDb(context);
				Log.i(TAG,
						"# Migrate cost "
								+ (System.currentTimeMillis() - startTime));
			}
		})).run();

	}

	/**
	 * For each user index from 0 to User.getUserCount(context) - 1, moves the old BASAL database
	 * into the BBT database. If no BBT file exists the old file is simply renamed; otherwise rows
	 * are copied one by one and the old file is renamed with a .bak suffix.
	 */
	private static void upgradeDb(Context context) {
		int userCount = User.getUserCount(context);
		for (int u = 0; u < userCount; u++) {

			String oldName = DATA_DB + MODE.BASAL + u;
			// Example: user 0 maps kd_result_data_db_BASAL0 to kd_result_data_db_BBT0.
			String newName = getDatabaseName(PRODUCT.BBT) + u;

			File oldFile = context.getDatabasePath(oldName);

			Log.i(TAG, "# Migrate old DB " + oldFile.getAbsolutePath() + " "
					+ oldFile.exists());

			if (oldFile.exists()) {
				File newFile = context.getDatabasePath(newName);

				Log.i(TAG, "# Migrate new DB " + newFile.getAbsolutePath()
						+ " " + newFile.exists());
				if (!newFile.exists()) {
					// A rename keeps every row and id without reading the data.
					boolean renameResult = oldFile.renameTo(newFile);

					Log.i(TAG, "# Migrate Rename result " + renameResult);
				} else {

					DBConnection oldDb = new DBConnection(context, oldName);
					SQLiteDatabase oldR = oldDb.getReadableDatabase();

					DBConnection newDb = new DBConnection(context, newName);
					SQLiteDatabase newW = newDb.getWritableDatabase();

					// All columns of every row, newest first, ties broken by id.
					Cursor cursor = oldR.query(TABLE_NAME, null, null, null,
							null, null, DATETIME + " DESC , ID DESC");
					while (cursor.moveToNext()) {
						ContentValues values = new ContentValues();
						DatabaseUtils.cursorRowToContentValues(cursor, values);

						// Dropping id makes the insert let the new table assign a key instead of
						// reusing the old row's id.
						values.remove("id");

						// A row counts as already present when its datetime matches and either its
						// low or its high column matches, so overlapping data or a repeated merge
						// inserts no duplicate.
						String where = "(" + LowTemperture + "=? or "
								+ HighTemperture + "=?) and " + DATETIME
								+ "=?";
						String[] whereArgs = new String[] {
								values.get(LowTemperture).toString(),
								values.get(HighTemperture).toString(),
								values.get(DATETIME).toString() };

						Cursor tmp = newW.query(TABLE_NAME, null, where,
								whereArgs, null, null, null);
						if (tmp.getCount() == 0) {
							long id = newW.insert(TABLE_NAME, null, values);

							Log.i(TAG, "# Migrate temperature"
									+ values.get(HighTemperture).toString()
									+ " date "
									+ values.get(DATETIME).toString()
									+ "result " + id);
						}
						tmp.close();
					}

					cursor.close();

					oldR.close();
					newW.close();

					File oldBakFile = context.getDatabasePath(oldName + ".bak");

					// Renaming to .bak keeps the old data but makes oldFile.exists() false on the
					// next init, so a successful rename stops this merge from running again.
					boolean renameResult = oldFile.renameTo(oldBakFile);

					Log.i(TAG, "# Migrate backup old db file " + renameResult);

				}
			}
		}
	}

	/**
	 * NFC picks its icon by TYPE: BODY uses the key NFC, any other type the combined key, for
	 * example NFCBATH. Every other product first rewrites the whole table from
	 * SharedPrefsUtil.EMAIL_SENT_IMG and then looks up its own name.
	 */
	public static int getIconResId() {
		switch (KdRef.getProduct()) {
		case NFC:
			switch (KdRef.getType()) {
			case BODY:
				return ICON_RES_ID.get(KdRef.getProduct().toString());
			default:
				return ICON_RES_ID.get(KdRef.getProduct().toString()
						+ KdRef.getType().toString());
			}
		default:
			// The shared icon table is rewritten depending on the e-mail sent state
			if (SharedPrefsUtil.EMAIL_SENT_IMG == 1) {
				// These writes change the shared table, so a later NFC lookup returns whatever
				// this branch last stored; with the flag at 1 every product, NFC included, maps to
				// the ok drawable.
				ICON_RES_ID.put(PRODUCT.CBT.toString(), R.drawable.ok);
				ICON_RES_ID.put(PRODUCT.NFC.toString(), R.drawable.ok);
				ICON_RES_ID.put(PRODUCT.NFC.toString() + TYPE.BATH.toString(),
						R.drawable.ok);
				ICON_RES_ID.put(PRODUCT.DTT.toString(), R.drawable.ok);
				ICON_RES_ID.put(PRODUCT.BBT.toString(), R.drawable.ok);
			} else {
				ICON_RES_ID.put(PRODUCT.CBT.toString(), R.drawable.main_kd122);
				ICON_RES_ID.put(PRODUCT.NFC.toString(), R.drawable.main_kd122);
				ICON_RES_ID.put(PRODUCT.NFC.toString() + TYPE.BATH.toString(),
						R.drawable.main_kd1290);
				// DTT maps to ic_temple here, not the main_dtt set in the static block.
				ICON_RES_ID.put(PRODUCT.DTT.toString(), R.drawable.ic_temple);
				ICON_RES_ID.put(PRODUCT.BBT.toString(), R.drawable.main_kd_2160);
			}
			return ICON_RES_ID.get(KdRef.getProduct().toString());
		}
	}

	public static PRODUCT getProduct() {
		return selectProduct;
	}

	/**
	 * For CBT the RFC alarm flag is loaded from the kd_rfc_alarm preference, default true, before
	 * the product changes; this read goes through mContext, so init must have run.
	 */
	public static void setProduct(PRODUCT product) {

		// Only CBT loads the stored RFC alarm setting
		if( product == KdRef.PRODUCT.CBT ) {
			ProductRef.KdRFCAlarmEnable = SharedPrefsUtil.getValue(mContext, "kd_rfc_alarm", true);
		}

		KdRef.selectProduct = product;
	}

	/**
	 * Keeps the current product when it supports the mode; otherwise returns the first supporting
	 * product in HashMap iteration order, which is unspecified, so with several candidates the
	 * choice is not fixed. Returns null when no product supports the mode or the map is empty.
	 */
	public static PRODUCT getProduct( MODE mode ) {
		if( KdRef.selectProduct != null 
				&& supportedMode.get(KdRef.selectProduct) != null
				&& supportedMode.get(KdRef.selectProduct).contains(mode) ) {
			System.out.println("selectProduct: " + KdRef.selectProduct);
			return KdRef.selectProduct;
		} else {
			for( PRODUCT k : supportedMode.keySet()  ) {
				if( supportedMode.get(k).contains(mode)) {
					System.out.println("product: " + k);
					return k;
				}
			}
		}
		
		return null;
	}

	/**
	 * All preferences share one private file named after TAG, KdRef.
	 */
	public static SharedPreferences getPref() {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	/**
	 * The stored ordinal indexes TYPE.values(); a value outside 0 to 1 would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static TYPE getType() {
		return TYPE.values()[getPref().getInt(PREF_TEMP_TYPE,
				PREF_TEMP_TYPE_DEFAULT)];
	}

	public static void setType(TYPE type) {
		getPref().edit().putInt(PREF_TEMP_TYPE, type.ordinal()).apply();
	}

	public static float getLowTemperatureAlarm() {
		return getPref().getFloat(PREF_LOW_TEMPERATURE_ALARM,
				PREF_LOW_TEMPERATURE_ALARM_DEFAULT);
	}

	/**
	 * Converts the stored Fahrenheit value: the default 96.8 F gives (96.8 - 32) * 5 / 9 = 36.0 C,
	 * subject to float rounding.
	 */
	public static float getLowTemperatureAlarm(boolean isCelsius) {
		if (isCelsius) {
			return (getLowTemperatureAlarm() - 32) * 5 / 9;
		} else {
			return getLowTemperatureAlarm();
		}
	}

	public static void setLowTemperatureAlarm(float lowTemperatureAlarm) {
		getPref().edit()
				.putFloat(PREF_LOW_TEMPERATURE_ALARM, lowTemperatureAlarm)
				.apply();
	}

	/**
	 * Celsius input is converted before storing, for example 36.0 C becomes 36.0 * 9 / 5 + 32 =
	 * 96.8 F, so the preference holds Fahrenheit whichever unit the caller uses.
	 */
	public static void setLowTemperatureAlarm(float lowTemperatureAlarm,
			boolean isCelsius) {
		if (isCelsius) {
			setLowTemperatureAlarm((lowTemperatureAlarm * 9 / 5) + 32);
		} else {
			setLowTemperatureAlarm(lowTemperatureAlarm);
		}
	}

	public static boolean getLowTemperatureAlarmEnable() {
		return getPref().getBoolean(PREF_LOW_TEMPERATURE_ALARM_ENABLE,
				PREF_LOW_TEMPERATURE_ALARM_ENABLE_DEFAULT);
	}

	public static void setLowTemperatureAlarmEnable(
			boolean lowTemperatureAlarmEnable) {
		getPref().edit()
				.putBoolean(PREF_LOW_TEMPERATURE_ALARM_ENABLE,
						lowTemperatureAlarmEnable).apply();
	}

	public static float getHighTemperatureAlarm() {
		return getPref().getFloat(PREF_HIGH_TEMPERATURE_ALARM,
				PREF_HIGH_TEMPERATURE_ALARM_DEFAULT);
	}

	/**
	 * Same conversion as the low alarm: the 100.4 F default reads as 38.0 C.
	 */
	public static float getHighTemperatureAlarm(boolean isCelsius) {
		if (isCelsius) {
			return (getHighTemperatureAlarm() - 32) * 5 / 9;
		} else {
			return getHighTemperatureAlarm();
		}
	}

	public static void setHighTemperatureAlarm(float highTemperatureAlarm) {
		getPref().edit()
				.putFloat(PREF_HIGH_TEMPERATURE_ALARM, highTemperatureAlarm)
				.apply();
	}

	/**
	 * 38.0 C is stored as 100.4 F.
	 */
	public static void setHighTemperatureAlarm(float highTemperatureAlarm,
			boolean isCelsius) {
		if (isCelsius) {
			setHighTemperatureAlarm((highTemperatureAlarm * 9 / 5) + 32);
		} else {
			setHighTemperatureAlarm(highTemperatureAlarm);
		}
	}

	public static boolean getHighTemperatureAlarmEnable() {
		return getPref().getBoolean(PREF_HIGH_TEMPERATURE_ALARM_ENABLE,
				PREF_HIGH_TEMPERATURE_ALARM_ENABLE_DEFAULT);
	}

	public static void setHighTemperatureAlarmEnable(
			boolean highTemperatureAlarmEnable) {
		getPref().edit()
				.putBoolean(PREF_HIGH_TEMPERATURE_ALARM_ENABLE,
						highTemperatureAlarmEnable).apply();
	}

	public static boolean getBlueBacklightEnable() {
		return getPref().getBoolean(PREF_BLUE_BACKLIGHT_ENABLE,
				PREF_BLUE_BACKLIGHT_ENABLE_DEFAULT);
	}

	public static void setBlueBacklightEnable(boolean BlueBacklightEnable) {
		getPref().edit()
				.putBoolean(PREF_BLUE_BACKLIGHT_ENABLE, BlueBacklightEnable)
				.apply();
	}

	public static boolean getRedBacklightEnable() {
		return getPref().getBoolean(PREF_RED_BACKLIGHT_ENABLE,
				PREF_RED_BACKLIGHT_ENABLE_DEFAULT);
	}

	public static void setRedBacklightEnable(boolean RedBacklightEnable) {
		getPref().edit()
				.putBoolean(PREF_RED_BACKLIGHT_ENABLE, RedBacklightEnable)
				.apply();
	}

	public static boolean getGreenBacklightEnable() {
		return getPref().getBoolean(PREF_GREEN_BACKLIGHT_ENABLE,
				PREF_GREEN_BACKLIGHT_ENABLE_DEFAULT);
	}

	public static void setGreenBacklightEnable(boolean GreenBacklightEnable) {
		getPref().edit()
				.putBoolean(PREF_GREEN_BACKLIGHT_ENABLE, GreenBacklightEnable)
				.apply();
	}

	public static boolean getAlarmEnable() {
		return getPref().getBoolean(PREF_ALARM_ENABLE,
				PREF_ALARM_ENABLE_DEFAULT);
	}

	public static void setAlarmEnable(boolean AlarmEnable) {
		getPref().edit().putBoolean(PREF_ALARM_ENABLE, AlarmEnable).apply();
	}

	/**
	 * Stored as an int with default 10; no unit is fixed in this code.
	 */
	public static int getTurnOff() {
		return getPref().getInt(PREF_TURN_OFF, PREF_TURN_OFF_DEFAULT);
	}

	public static void setTurnOff(int turnOff) {
		getPref().edit().putInt(PREF_TURN_OFF, turnOff).apply();
	}

	public static float getTurnOffTemp() {
		return getPref().getFloat(PREF_TURN_OFF_TEMP,
				PREF_TURN_OFF_TEMP_DEFAULT);
	}

	/**
	 * The default 86.0 F reads as 30.0 C.
	 */
	public static float getTurnOffTemp(boolean isCelsius) {
		if (isCelsius) {
			return (getTurnOffTemp() - 32) * 5 / 9;
		} else {
			return getTurnOffTemp();
		}
	}

	public static void setTurnOffTemp(float turnOffTemp) {
		getPref().edit().putFloat(PREF_TURN_OFF_TEMP, turnOffTemp).apply();
	}

	public static void setTurnOffTemp(float turnOffTemp, boolean isCelsius) {
		if (isCelsius) {
			setTurnOffTemp((turnOffTemp * 9 / 5) + 32);
		} else {
			setTurnOffTemp(turnOffTemp);
		}
	}

	public static boolean getTurnOffEnable() {
		return getPref().getBoolean(PREF_TURN_OFF_ENABLE,
				PREF_TURN_OFF_ENABLE_DEFAULT);
	}

	public static void setTurnOffEnable(boolean TurnOffEnable) {
		getPref().edit().putBoolean(PREF_TURN_OFF_ENABLE, TurnOffEnable)
				.apply();
	}

	/**
	 * Resolves the product through getProduct(MODE), so the name may belong to a product other
	 * than the selected one, or be null.
	 */
	public static String getDatabaseName(MODE mode) {
		return getDatabaseName(getProduct(mode));
	}
	
	/**
	 * Builds DATA_DB plus the product name, for example kd_result_data_db_BBT. Only NFC also
	 * depends on TYPE: BODY gives kd_result_data_db_NFC and BATH gives kd_result_data_db_NFCBATH.
	 * A null product logs an error and returns null. Callers append a user index or id.
	 */
	public static String getDatabaseName(PRODUCT product) {
		if (product != null) {
			Log.i(TAG, "Database Name kd_result_data_db_" + product.toString());
			switch (product) {
			case NFC:
				switch (KdRef.getType()) {
				case BODY:
					return DATA_DB + product.toString();
				default:
					return DATA_DB + product.toString()
							+ KdRef.getType().toString();
				}
			default:
				return DATA_DB + product.toString();
			}
		} else {
			Log.e(TAG, "Database Name NULL");
		}
		return null;
	}
	
	/**
	 * Uses the currently selected product.
	 */
	public static String getDatabaseName() {
		return getDatabaseName(getProduct());
	}
	
	/**
	 * Returns the drawable for ProductRef.KdRfcType; when next is true it first advances the type
	 * one step and recurses once with false to get the new drawable. The cycle runs from no mode
	 * (main_kd122) to AMBIENT, AXILLARY, FOREHEAD, LIQUID, ANIMMAL and back to -1. Example:
	 * FOREHEAD (ordinal 8) with next true stores LIQUID (4) and returns view_liquid.
	 */
	public static int getKdRfcTypeDrawableRes(boolean next) {
        int ImgView_home_RFC = 0;
        // OBJECT has ordinal 0, so it and the -1 and -2 markers all count as no mode here. A
        // positive ordinal outside the five handled modes, such as EAR, leaves the result at 0.
        if( ProductRef.KdRfcType > 0 ){
            switch (MODE.values()[ProductRef.KdRfcType]) {
                case AMBIENT:
                    if (next) {
                        ProductRef.KdRfcType = MODE.AXILLARY.ordinal();
                        ImgView_home_RFC = getKdRfcTypeDrawableRes(false);
                    } else {
                        ImgView_home_RFC = R.drawable.view_home;
                    }
                    break;
                case AXILLARY:
                    if (next) {
                        ProductRef.KdRfcType = MODE.FOREHEAD.ordinal();
                        ImgView_home_RFC = getKdRfcTypeDrawableRes(false);
                    } else {
                        ImgView_home_RFC = R.drawable.view_underarm;
                    }
                    break;
                case FOREHEAD:
                    if (next) {
                        ProductRef.KdRfcType = MODE.LIQUID.ordinal();
                        ImgView_home_RFC = getKdRfcTypeDrawableRes(false);
                    } else {
                        ImgView_home_RFC = R.drawable.view_forhead;
                    }
                    break;
                case LIQUID:
                    if (next) {
                        ProductRef.KdRfcType = MODE.ANIMMAL.ordinal();
                        ImgView_home_RFC = getKdRfcTypeDrawableRes(false);
                    } else {
                        ImgView_home_RFC = R.drawable.view_liquid;
                    }
                    break;
                case ANIMMAL:
                    if (next) {
                        // ANIMMAL wraps to -1, so the recursive call takes the else branch and
                        // returns main_kd122.
                        ProductRef.KdRfcType = -1;
                        ImgView_home_RFC = getKdRfcTypeDrawableRes(false);
                    } else {
                        ImgView_home_RFC = R.drawable.view_animal;
                    }
                    break;
                default:
                    break;
            }
		}else {
            if( next ) {
                // From no mode, next starts the cycle at AMBIENT.
                ProductRef.KdRfcType = MODE.AMBIENT.ordinal();
                try {
                    ImgView_home_RFC = getKdRfcTypeDrawableRes(false);
                } finally {
                }
            } else {
                ImgView_home_RFC = R.drawable.main_kd122;
            }
        }
		return ImgView_home_RFC;
	}
	
	/**
	 * Acts only when KdRfcType is -2; it then restores the mode from the newest stored row,
	 * ordered by datetime and then id, both descending. A null RFC column or any mode outside the
	 * five cycled ones gives -1; an empty table leaves -2 in place.
	 */
	public static void resetKdRfcType( Context context ) {
		if( ProductRef.KdRfcType == -2 ){
			SQLiteDatabase mydatabase_ = new DBConnection (context,
									getDatabaseName() + ProductRef.userId).getReadableDatabase();
			
			final Cursor resultCursor = mydatabase_.query(
									KdRef.TABLE_NAME, null, null,
									null, null, null,
									KdRef.DATETIME + " DESC , id DESC");
			if (resultCursor.moveToFirst()) {
				if (resultCursor.isNull(resultCursor
									.getColumnIndex(KdRef.RFCFormatType))) {
					ProductRef.KdRfcType = -1;
				} else {
					
					int closureType = resultCursor.getInt(resultCursor
										.getColumnIndex(KdRef.RFCFormatType));
					
					// The stored integer is used as a MODE ordinal; a value outside the enum range
					// would throw.
					switch (MODE.values()[closureType]) {
						case FOREHEAD:
							ProductRef.KdRfcType = MODE.FOREHEAD.ordinal();
							break;
						case LIQUID:
							ProductRef.KdRfcType = MODE.LIQUID.ordinal();
							break;			
						case ANIMMAL:
							ProductRef.KdRfcType = MODE.ANIMMAL.ordinal();
							break;			
						case AXILLARY:
							ProductRef.KdRfcType = MODE.AXILLARY.ordinal();
							break;
						case AMBIENT:
							ProductRef.KdRfcType = MODE.AMBIENT.ordinal();
							break;
						default:
							ProductRef.KdRfcType = -1;
					}
				}
			}
											
			resultCursor.close();
			mydatabase_.close();
		}
	}

	/**
	 * Buckets readings in tenths of a percent, in steps of 50 (5 %): 700, the ALARM_HUMIDITY
	 * value, gives status_humidity_2_1, 649 gives status_humidity_0_1 and 900 or more gives
	 * status_humidity_6_1. Checks run from the top, so each value takes the highest threshold it
	 * reaches.
	 */
	public static int getHumidityDrawableRes(int humidityI) {
		if (humidityI >= 900) {
			return R.drawable.status_humidity_6_1;
		} else if (humidityI >= 850) {
			return R.drawable.status_humidity_5_1;
		} else if (humidityI >= 800) {
			return R.drawable.status_humidity_4_1;
		} else if (humidityI >= 750) {
			return R.drawable.status_humidity_3_1;
		} else if (humidityI >= 700) {
			return R.drawable.status_humidity_2_1;
		} else if (humidityI >= 650) {
			return R.drawable.status_humidity_1_1;
		} else {
			return R.drawable.status_humidity_0_1;
		}
	}

	/**
	 * Ordinals are kept in ProductRef.KdRfcType and in the result table's RFC column, and the
	 * BASAL name forms old database file names, so adding or reordering constants changes the
	 * meaning of saved data.
	 */
	public static enum MODE {
		OBJECT,
		EAR,
		ORAL,
		RECTAL,
		LIQUID,
		PACIFIER,
		AMBIENT,
		ANIMMAL,
		FOREHEAD,
		BASAL,
		AXILLARY,
		BATH
	}	
}
