/*
 * Decodes a single-buffer temperature reading: a header byte equal to nid, the time in bytes 1-5,
 * a flag byte, and a big-endian temperature in bytes 7 and 8. A null buffer or a header mismatch
 * returns early, leaving the record invalid with measuredAt 0. Decoding also writes
 * KiRef.SelectMode for types 11 and 15. The date getters format measuredAt using the default
 * locale.
 */
package evvavik.data.fromat;

import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;

public class KiFormat implements Serializable {
	private static final String TAG = "KiFormat";
	
	public static final int CMD_NFC = 0;
	public static final int CMD_BLE = 2;

	private int digit; // 位數
	private int dataFormat; // 資料格式
	private int temperature;
	private int unit; // 0 C 1 F
	private int type; // 11 object 15 forehead
	private boolean isValided;
	private long measuredAt;

	public KiFormat(byte[] status) {
		this(status, 0);
	}
	
	public KiFormat(byte[] status, int nid) {
		if(status == null || status[0] != nid) {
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

		Log.v(TAG, "read data " + sb);
		GregorianCalendar gc = new GregorianCalendar(2000 + buf[1], buf[2] - 1,
				buf[3], buf[4], buf[5]);
		Log.v(TAG, sdf.format(gc.getTime()));
		// If any time byte is 255, the calendar value is replaced by the current time.
		if(buf[1]!=255 && buf[2]!=255 && buf[3]!=255 && buf[4]!=255 && buf[5]!=255){
			setMeasuredAt(gc.getTimeInMillis());
		}else{
			setMeasuredAt(System.currentTimeMillis());
		}
		setValided(true);
		// Unlike Ki8271Format, this class keeps the unit as the int value of bit 7 of byte 6 and
		// stores bit 4 as digit.
		setUnit((buf[6] & 0x80) >>> 7);

		setDataFormat((buf[6] & 0x60) >>> 5);
		setDigit((buf[6] & 0x10) >>> 4);

		setType(buf[6] & 0x0F);
		// Byte 7 is the high byte, so 0x01, 0x6D gives 365.
		setTemperature(((buf[7] << 8) + buf[8]));

		switch(getType() ) {
		case 11:
			KiRef.SelectMode = KiRef.MODE.OBJECT.ordinal();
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

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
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
		// Returns the KiFunc.TempC2F result as is, without the division by 10 that Ki8271Format
		// applies.
		return KiFunc.TempC2F(getTemperature());
	}
}
