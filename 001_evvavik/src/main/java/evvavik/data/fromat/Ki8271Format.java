/*
 * Decodes a temperature reading spread over two buffers: status supplies the time, the flag byte
 * and the big-endian temperature, while byte 2 of buf2 supplies the Celsius bit. Both buffers must
 * start with the nid byte, and any rejection returns early with every field left at its default.
 * Decoding also writes shared statics: SharedPrefsUtil.isNoDataFromKi8271 when both temperature
 * bytes are 0xFF, and KiRef.SelectMode from the type code. The date getters format measuredAt
 * using the default locale.
 */
package evvavik.data.fromat;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class Ki8271Format {
	private static final String TAG = "Ki8271Format";
	
	public static final int CMD_NFC = 0;
	public static final int CMD_BLE = 2;

	private int digit; // 位數
	private int dataFormat; // 資料格式
	private int temperature;
	private boolean unit; // true C false F
	private int type; // 1 ear 8,15 forehead 11 object
	private boolean isValided;
	private long measuredAt;

	public Ki8271Format(byte[] status, byte[] buf2) {
		this(status, 0, buf2);
	}
	
	public Ki8271Format(byte[] status, int nid, byte[] buf2) {
		// status[0] is compared as a signed byte, so a nid above 127 never matches.
		if(status ==null || status[0] != nid) {
			setValided(false);
			return;
		}
		
		// Both temperature bytes at 0xFF mean there is no reading. This sets the shared no-data
		// flag, which nothing in this class resets to false.
		if (((status[7] & 0xFF) == 0xFF) && ((status[8] & 0xFF) == 0xFF)) {
			SharedPrefsUtil.isNoDataFromKi8271 = true;
			setValided(false);
			return;
		}
		
		if (buf2 ==null || buf2[0] != nid) {
			setValided(false);
			return;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",
				Locale.getDefault());

		int[] buf = new int[status.length];
		String sb = "";
		for (int i = 0; i < status.length; i++) {
			buf[i] = (status[i] & 0xff);
			sb = sb + String.format("%02x ", status[i]);
		
		}
		//Data Check
		int[] buf1 = new int[buf2.length];
		for (int i = 0; i < buf2.length; i++) {
			buf1[i] =(buf2[i] & 0xff);
			System.out.println(i + " " + buf1[i]);
			System.out.println("測試數值=="+ i + " " + buf1[i]);
		}

		Log.v(TAG, "read data " + sb);
		// GregorianCalendar counts months from 0, hence buf[2] - 1. If any of the five time bytes
		// is 255, the current time is used instead.
		GregorianCalendar gc = new GregorianCalendar(2000 + buf[1], buf[2] - 1,
				buf[3], buf[4], buf[5]);
		Log.v(TAG, sdf.format(gc.getTime()));
		if(buf[1]!=255 && buf[2]!=255 && buf[3]!=255 && buf[4]!=255 && buf[5]!=255){
			setMeasuredAt(gc.getTimeInMillis());
		}else{
			setMeasuredAt(System.currentTimeMillis());
		}
		setValided(true);

		boolean unit;
		if((buf1[2]&0x80) == 0) {
			unit = true;
		}
		else {
			unit = false;
		}
		setUnit(unit);
		

		setDataFormat((buf[6] & 0x60) >>> 5);
		setType(buf[6] & 0x0F);
		setTemperature(((buf[7] << 8) + buf[8]));
		
		System.out.println("asdawqeqwe"+getType());
		// Types 8 and 15 both select FOREHEAD; any type other than 1, 8, 11 or 15 leaves
		// KiRef.SelectMode as it was.
		switch(getType() ) {
		case 11:
			KiRef.SelectMode = KiRef.MODE.OBJECT.ordinal();
			break;
		case 8:
			KiRef.SelectMode = KiRef.MODE.FOREHEAD.ordinal();
			break;
		case 1:
			KiRef.SelectMode = KiRef.MODE.EAR.ordinal();
			break;
		case 15:
			KiRef.SelectMode = KiRef.MODE.FOREHEAD.ordinal();
			break;
		}
		
	}

	public String getDateString() {
		return getDateFormat("yyyy-MM-dd");
	}

	public String getTimeString() {
		return getDateFormat("HH:mm");
	}

	public String getDateTimeString() {
		return getDateFormat("yyyy-MM-dd HH:mm");
	}

	public String getDateFormat(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		return sdf.format(getMeasuredAt());
	}
	
	public boolean isValided() {
		return isValided;
	}

	public void setValided(boolean isValided) {
		this.isValided = isValided;
	}

	public long getMeasuredAt() {
		return measuredAt;
	}

	public void setMeasuredAt(long measuredAt) {
		this.measuredAt = measuredAt;
	}

	public boolean getUnit() {
		return unit;
	}

	public void setUnit(boolean unit) {
		this.unit = unit;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDigit() {
		return digit;
	}

	public void setDigit(int digit) {
		this.digit = digit;
	}

	public int getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(int dataFormat) {
		this.dataFormat = dataFormat;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getFahrenheit() {
		// Integer division by 10 drops the last digit of whatever KiFunc.TempC2F2 returns.
		return KiFunc.TempC2F2(getTemperature()) / 10;
	}
}
