/*
 * Decodes a reader frame of 14 or 18 bytes starting with 0x00 into a UID, unit and type flags and
 * a BCD-coded temperature, stamped with the time of parsing rather than any time carried in the
 * frame. The constructor uses the frame length to place the status byte, then fills the fields in
 * order through private setters. Callers read the result through getters and should check
 * isValided() first.
 */
package evvavik.data.fromat;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import evvavik.com.nfc.Helper;

public class Kd1471Format {
	private static final String TAG = "Kd1471Format";

	public static final int UNIT_F = 0;
	public static final int UNIT_C = 1;
	public static final int TYPE_REALTIME = 0;
	public static final int TYPE_MEMORY = 1;

	private boolean mValided;
	private byte[] mUidBytes;
	private int mUidLength;
	private int mTemperature;
	private Date mMeasuredAt;
	private int mType;
	private int mUnit;

	public Kd1471Format(byte[] data) {
		mValided = false;
		mUidBytes = null;
		mUidLength = 0;
		mTemperature = 0;
		mType = TYPE_REALTIME;
		mUnit = UNIT_C;

		Log.v (TAG, "data "+Helper.getHexStr(data));

		// Only lengths 14 and 18 pass; mUidLength is then 8 or 12, and the status byte sits at
		// index 9 or 13.
		if (null == data || data[0]!=0x00 || (data.length!=0xE && data.length!=0x12  )) {
			setValided(false);
			return;
		}
		mUidLength = data.length-6;

		setUidBytes(data);
		// In the status byte, bit 1 gives the unit (1 = UNIT_C) and bit 2 the type (1 =
		// TYPE_MEMORY); both reads depend on mUidLength being set above.
		setUnit((data[mUidLength+1] & 0x02)>>1 );
		setType((data[mUidLength+1] & 0x04)>>2);
		setTemperature(data);
		setMeasuredAt(new Date());

		// Memory readings outside their unit's side of 5000 are zeroed: Celsius keeps values below
		// 5000, Fahrenheit keeps values above it.
		if (TYPE_MEMORY == mType) {
			if (UNIT_C == mUnit) {
				mTemperature = (mTemperature < 5000)?mTemperature:0;
			} else if (UNIT_F == mUnit) {
				mTemperature = (mTemperature > 5000)?mTemperature:0;
			}
		}
		setValided(true);
	}


	public boolean isValided() {
		return mValided;
	}

	private void setValided(boolean mValided) {
		this.mValided = mValided;
	}

	public byte[] getUidBytes(){
		return mUidBytes;
	}

	private void setUidBytes(byte[] buffer){
		// A 14-byte frame gives length 8, so mUidBytes stays null while the frame can still be
		// valid.
		if (12 != mUidLength) {
			Log.e(TAG, "UID byte array length not equal 12");
			return;
		}
		mUidBytes = new byte[mUidLength];
		System.arraycopy(buffer, 1, mUidBytes, 0, mUidLength);
		Log.i(TAG, "setUidBytes " + Helper.getHexStr(mUidBytes));
	}


	public int getTemperature() {
		return mTemperature;
	}

	private void setTemperature(int temperature) {
		this.mTemperature = temperature;
	}

	private void setTemperature(byte[] buffer){
		int ambient;
		String ambientStr = "";

		// Bit 0 of the status byte and the next two bytes are written as hex digits and read as
		// decimal, e.g. 0x01, 0x36, 0x52 give "013652" and 13652; a byte holding a digit a to f
		// fails the match and gives 0.
		ambientStr += String.format("%02x", (buffer[mUidLength+1] & 0x1));
		ambientStr += String.format("%02x", (buffer[mUidLength+2] & 0xFF));
		ambientStr += String.format("%02x", (buffer[mUidLength+3] & 0xFF));

		if(ambientStr.matches("^[0-9]+$")) {
			ambient = Integer.parseInt(ambientStr,10);
			setTemperature(ambient);
		}else{
			setTemperature(0);
		}
	}

	public Date getMeasuredAt() {
		return mMeasuredAt;
	}

	private void setMeasuredAt(Date mMeasuredAt) {
		this.mMeasuredAt = mMeasuredAt;
	}

	public String getDateStr(){
		// mMeasuredAt is null only when the frame failed, so invalid results give empty strings.
		if (null == this.getMeasuredAt()) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(this.getMeasuredAt());
	}
	
	public String getTimeStr(){
		if (null == this.getMeasuredAt()) {
			return "";
		}
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(this.getMeasuredAt());
	}
	
	public String getDateTimeStr() {
		if (null == this.getMeasuredAt()) {
			return "";
		}

		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(this.getMeasuredAt());
	}

	public int getType() {
		return mType;
	}

	private void setType(int mType) {
		this.mType = mType;
	}

	public int getUnit() {
		return mUnit;
	}

	private void setUnit(int mUnit) {
		this.mUnit = mUnit;
	}

	public int getUidLength() {
		return mUidLength;
	}	
	
}
