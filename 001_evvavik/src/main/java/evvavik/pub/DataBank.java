/*
 * Holds one measurement or account record as a mutable bean whose meaning depends on which
 * constructor filled it: blood-pressure style readings with temperature, humidity or SpO2 extras,
 * body-composition values, key entries, or a user id and name. The array constructors unpack
 * positional values into fields and derive a millisecond timestamp from the date and time strings
 * through setDatetime. Several accessors share storage: getTemperture and getSystonic read one
 * field, getType and getDiastonic read another, and getMatDay returns a copy of the diastolic
 * slot. The calendar getters reparse the stored date string on every call with the shared
 * formatter and dateBuf.
 */
package evvavik.pub;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import evvavik.com.mainpage.ProductRef;
import evvavik.kw.KwRef;

public class DataBank {
	public final static int Red = 2;
	public final static int Yellow = 3;
	public final static int Green = 1;
	private int id;
	private int systonic;
	private int diastonic;
	private int heartrate;
	private int ipd;
	private double weight;
	private int bmi;
	private int fat;
	private int visfat;
	private double bone;
	private int water;
	private int muscle;
	private int bmr;
	
	private String time;
	private String date;
	private long datetime;
	private String keyName;
	private String ksySn;
	private String passWord;
	private int keyInfo;
	private int haveTemp;
	private String userName;
	private String measureDate;
	private String dbName;
	private String uid;
	private int day;
	/**
	 * Shared by getYear, getMonth, getDay and getDmLable. The date string must match
	 * ProductRef.DATE_FORMAT or those getters return their fallback. SimpleDateFormat is not
	 * thread-safe, and every call on this object reuses this one instance.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat(ProductRef.DATE_FORMAT);
	/**
	 * Overwritten by each calendar getter with the last parsed date; no method reads it across
	 * calls.
	 */
	Date dateBuf = null;
	
	/**
	 * Selects how the array constructor reads entries past index 4; KP_SPO2 uses its own
	 * three-entry layout instead.
	 */
	public enum TYPE {
		DEFAULT,
		KD_RFC,
		KP_SPO2, //KP Spo2 Value
		MOMISURE_HUMIDITY,
	}
	
	private KwRef.PRODUCT product;
	private int temperature;
	
	public DataBank() {
		
	}
	
	/**
	 * Stores the type code in id and the result text in userName, reusing those fields rather than
	 * separate ones.
	 */
	public DataBank(String measureDate, int type, String result) {
		this.id = type;
		this.userName = result;
		setMeasureDate(measureDate);
	}
	
	public void setTemp (int t) {
		temperature = t;
	}
	
	public int getTemp () {
		return temperature;
	}

	/**
	 * datetime must hold the date at index 0 and the time at index 1. For every type but KP_SPO2,
	 * value needs at least five entries: id, systolic, diastolic, heart rate and ipd. Extras are
	 * read only when the length matches exactly, so a DEFAULT array of six entries ignores index
	 * 5.
	 */
	public DataBank(String[] datetime, int[] value, TYPE type) {
		setDate(datetime[0]);
		setTime(datetime[1]);
		setDatetime(datetime);
		switch (type) {
		case DEFAULT:
			// DEFAULT with seven entries: index 5 is the temperature and index 6 is the flag read
			// by getHaveTempBoolean.
			if (value.length == 7) {
				haveTemp = value[6];
				setTemp(value[5]);
			}
			break;
			
		case KD_RFC:
			if (value.length == 6) {
				humidity = value[5];
			}
			break;
			
		case MOMISURE_HUMIDITY:
			// MOMISURE_HUMIDITY with eight entries: indexes 5 to 7 are temperature, matTH and
			// matHumidity.
			if (value.length == 8) {
				temperature = value[5];
				matTH = value[6];
				matHumidity = value[7];
			}
			break;
			
		// Returns before the shared assignments below, so an SpO2 array is never read past index
		// 2. With any length other than three, only the date, time and timestamp are set.
		case KP_SPO2:
			if (value.length == 3) {
				id = value[0];
				spo2 = value[1];
				heartrate = value[2];
			}
			return;

		}
		id = value[0];
		systonic = value[1];
		diastonic = value[2];
		// getMatDay returns this copy, so later setDiastonic calls do not change it.
		day = value[2]; // day shares the diastonic slot
		heartrate = value[3];
		ipd = value[4];
	}
	
	
	
	/**
	 * Writes the systonic field, so getSystonic and getSystonicf see the same value.
	 */
	public void setTemperture(int systonic) {
		this.systonic = systonic;
	}

	public int getTemperture() {
		return this.systonic;
	}
	
	/**
	 * Writes the diastonic field, which getDiastonic and getDiastonicf also read.
	 */
	public void setType(int diastonic) {
		this.diastonic = diastonic;
	}

	public int getType() {
		return this.diastonic;
	}
	
	public void setIpd(int ipd) {
		this.ipd = ipd;
	}

	public int getIpd() {
		return this.ipd;
	}
	
	/**
	 * The short argument is widened into the int id.
	 */
	public void setId(short Id) {
		this.id = Id;
	}

	public int getId() {
		return this.id;
	}
	
	public int getSystonic() {
		return systonic;
	}
	
	/**
	 * Divides by 7.5 and formats with the default locale's NumberFormat to at most one decimal:
	 * 150 gives "20" and 100 gives "13.3".
	 */
	public String getSystonicf() {
		 NumberFormat form= NumberFormat.getInstance(); 
		 form.setMaximumFractionDigits(1);
		 double f = systonic / 7.5 ;
		 return form.format(f);
	}

	public void setDiastonic(int diastonic) {
		this.diastonic = diastonic;
	}

	public int getDiastonic() {
		return diastonic;
	}
	
	public int getMatDay() {
		return day;
	}
	
	/**
	 * Applies the same conversion to diastonic; for example, 90 gives "12".
	 */
	public String getDiastonicf() {
		 NumberFormat form= NumberFormat.getInstance(); 
		 form.setMaximumFractionDigits(1);
		 double f = diastonic / 7.5 ;
		 return form.format(f);
	}

	/**
	 * Uses the same layout as the double[] constructor below. Integer weight and bone are widened
	 * to double, so they carry no fraction.
	 */
	@Deprecated
	public DataBank(String[] datetime, int[] value, boolean bodyfat){
		this.id = value[0];
		this.weight = value[1];
		this.bmi = value[2];
		this.fat = value[3];
		this.visfat = value[4];
		this.bone = value[5];
		this.water = value[6];
		this.muscle = value[7];
		this.bmr = value[8];
		this.ipd = value[9];
		
		this.setDate(datetime[0]);
		this.setTime(datetime[1]);
		setDatetime(datetime);
	}
	
	/**
	 * Takes ten entries in this order: id, weight, bmi, fat, visceral fat, bone, water, muscle,
	 * bmr, ipd. The int casts truncate every value except weight and bone toward zero, so a bmi of
	 * 22.7 is stored as 22.
	 */
	public DataBank(String[] datetime, double[] value, boolean bodyfat){
		this.id = (int)value[0];
		this.weight = value[1];
		this.bmi = (int) value[2];
		this.fat = (int) value[3];
		this.visfat = (int)value[4];
		this.bone = value[5];
		this.water = (int)value[6];
		this.muscle = (int)value[7];
		this.bmr = (int)value[8];
		this.ipd = (int)value[9];
		
		this.setDate((datetime[0]));
		this.setTime(datetime[1]);
		setDatetime(datetime);
	}
	
	/**
	 * value holds the key name, serial and password at indexes 0 to 2, and status goes to keyInfo.
	 * No date or timestamp is set.
	 */
	public DataBank(String[] value, int id, int status){
		this.id = id;
		setKeyName(value[0]);
		setKsySn(value[1]);
		setPassWord(value[2]);
		setKeyInfo(status);
	}
	
	public DataBank(int id, String user){
		this.id = id;
		this.userName = user;
	}
	
	/**
	 * Uses the same first five positions as the typed constructor but sets no date, time or
	 * timestamp, which stay null and 0.
	 */
	public DataBank(int[] value){
		this.id = value[0];
		this.systonic = value[1];
		this.diastonic = value[2];
		this.heartrate = value[3];
		this.ipd = value[4];
	}
	
	/**
	 * Delegates to the DEFAULT layout and then records the uid.
	 */
	public DataBank(String[] datetime, int[] value, String uid){
		this(datetime, value, TYPE.DEFAULT);
		this.uid = uid;
	}
	
	public DataBank(String[] datetime, int[] value, String uid, TYPE type) { //for KD_RFC & MOMISURE_HUMIDITY
		this(datetime, value, type);
		this.uid = uid;
	}
	
	public void setHeartrate(int heartrate) {
		this.heartrate = heartrate;
	}

	public int getHeartrate() {
		return heartrate;
	}
	/**
	 * Grades systolic and diastolic separately on a 1 to 6 scale and returns the higher grade. For
	 * example, systolic 150 gives (150-120)/20 = 1, which is level 4, and diastolic 85 gives
	 * (85-75)/5 = 2, which is level 3; the result is 4.
	 */
	public int getWHODisplay() {
		int lv = 0;
		int sysLv = 0;
		int diaLv = 0;
		
		if (systonic >= 180)
			sysLv = 6;
		else if (systonic >= 140) {
			// Integer division maps 140-159 to level 4 and 160-179 to level 5.
			lv = (systonic - 120) / 20;
			sysLv = lv + 3;
		} else if (systonic > 119) {
			// Maps 120-129 to level 2 and 130-139 to level 3.
			lv = (systonic - 110) / 10;
			sysLv = lv + 1;
		} else {
			sysLv = 1;
		}
		
		if (diastonic >= 110)
			diaLv = 6;
		else if (diastonic >= 90) {
			// Maps 90-99 to level 4 and 100-109 to level 5.
			lv = (diastonic - 80) / 10;
			diaLv = lv + 3;
		} else if (diastonic > 79) {
			// Maps 80-84 to level 2 and 85-89 to level 3.
			lv = (diastonic - 75) / 5;
			diaLv = lv + 1;
		} else {
			diaLv = 1;
		}
		
		
		if (sysLv <= diaLv)
			return diaLv;
		else 
			return sysLv;
	}
	
	/**
	 * True only for the exact value 1; any other value, including an unset 0, gives false.
	 */
	public Boolean getHaveTempBoolean() {
		if (haveTemp == 1)
			return true;
		else
			return false;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * Returns the year as java.util.Date reports it, counted from 1900, or 100 when the stored
	 * date cannot be parsed.
	 */
	public int getYear() {

		try {
			dateBuf = sdf.parse(date);
		} catch (ParseException e) {
			 
			return 100;
		}
		return dateBuf.getYear();
		 
	}
	
	/**
	 * Adds 1 because Date months start at 0; returns 100 for an unparsable date.
	 */
	public int getMonth() {
		try {
			dateBuf = sdf.parse(date);
		} catch (ParseException e) {
			return 100;
		}
		return dateBuf.getMonth() + 1;
	}
	
	/**
	 * Returns the day of month from the parsed date, or 100 if parsing fails.
	 */
	public int getDay() {
		try {
			dateBuf = sdf.parse(date);
		} catch (ParseException e) {
			return 100;
		}
		return dateBuf.getDate() ;
	}
	
	/**
	 * Reformats the stored date with the given pattern; if the stored date cannot be parsed, the
	 * pattern string itself is returned as the label.
	 */
	public String getDmLable(String type) {
		try {
			dateBuf = sdf.parse(date);
			return new SimpleDateFormat(type).format(dateBuf);
		} catch (ParseException e) {
			 return  type;
		}
	}
	public long getDatetime() {
		return datetime;
	}
	
	/**
	 * Joins date and time with a space and parses them with the combined date and time pattern. If
	 * parsing fails, the trace is printed and the timestamp falls back to the moment of the call,
	 * because d starts as the current time.
	 */
	public void setDatetime(String[] datetime) {
		SimpleDateFormat sdf = new SimpleDateFormat(ProductRef.DATE_FORMAT + " " + ProductRef.TIME_FORMAT);
		
		String string = datetime[0] + " " + datetime[1];
		Date d = new Date();
		try {
			d = sdf.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		this.datetime = d.getTime();
	}
	public String getKeyName() {
		return keyName;
	}
	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
	public String getKsySn() {
		return ksySn;
	}
	public void setKsySn(String ksySn) {
		this.ksySn = ksySn;
	}
	public String getPassWord() {
		return passWord;
	}
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	public int getKeyInfo() {
		return this.keyInfo;
	}
	public void setKeyInfo(int keyInfo) {
		this.keyInfo = keyInfo;
	}
	
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public int getBmi() {
		return bmi;
	}
	public void setBmi(int bmi) {
		this.bmi = bmi;
	}
	public int getFat() {
		return fat;
	}
	public void setFat(int fat) {
		this.fat = fat;
	}
	public int getVisfat() {
		return visfat;
	}
	public void setVisfat(int visfat) {
		this.visfat = visfat;
	}
	public double getBone() {
		return bone;
	}
	public void setBone(double bone) {
		this.bone = bone;
	}
	public int getWater() {
		return water;
	}
	public void setWater(int water) {
		this.water = water;
	}
	public int getMuscle() {
		return muscle;
	}
	public void setMuscle(int muscle) {
		this.muscle = muscle;
	}
	public int getBmr() {
		return bmr;
	}
	public void setBmr(int bmr) {
		this.bmr = bmr;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getMeasureDate() {
		return measureDate;
	}
	public void setMeasureDate(String measureDate) {
		this.measureDate = measureDate;
	}
	public void setProduct(KwRef.PRODUCT name) {
		this.product = name;
		
	}
	public KwRef.PRODUCT getProduct() {
		return product;
	}
	public String getDbName() {
		return dbName;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	
	public String getUid() {
		return uid;
	}

	
	/**
	 * Filled from index 5 by the KD_RFC layout.
	 */
	private int humidity;
	public int getHumidity() {
		return humidity;
	}
	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}
	
	/**
	 * Public field with a getter, set by the MOMISURE_HUMIDITY layout from index 6 or by direct
	 * assignment.
	 */
	public int matTH;
	public int getMatTH() {
		return matTH;
	}

	public int matHumidity;
	public int getMatHumidity() {
		return matHumidity;
	}

	/**
	 * Set by the KP_SPO2 layout from index 1 or by direct assignment.
	 */
	public int spo2;
	public int getSpo2() {		
		return spo2;
	}
}
