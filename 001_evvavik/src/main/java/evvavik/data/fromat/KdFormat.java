/*
 * Decodes raw temperature records into one object, with each constructor reading a different byte
 * layout: a header byte, a year offset, month, day, hour and minute, a packed flag byte, then two
 * temperature bytes. The constructors fill the fields through the setters, and the getters return
 * them unchanged. Validity depends on the header byte and on the two temperature bytes not both
 * being 0x00 or both being 0xFF. Three constructors also read the shared static ProductRef.ndef.
 * When it equals "225" they swap the temperature byte order, use the current time instead of the
 * record time, and write PID.KD.ordinal() into ProductRef.select_type.
 */
package evvavik.data.fromat;

import java.util.Arrays;
import java.util.Date;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;

public class KdFormat {

	private boolean isValided = false;
	private boolean isDigtal = true;
	private int temperature = 0;
	private int type = 0;
	/**
	 * No constructor sets measuredAt, so it stays 0 until setMeasuredAt is called.
	 */
	private long measuredAt;
	private boolean unitC = false;
	private int dataFormat = 0;
	private Date date = new Date();
	/**
	 * Set from the top bit of the minute byte, which is why the decoders mask that byte with 0x7F
	 * before using it as minutes.
	 */
	private boolean withoutDate;
	private boolean isNegative = false;

	/*
	 * status[0] 硬體Byte00 Header 為NFC寫的值
	 * status[1] 硬體Byte01 Year
	 * status[2] 硬體Byte02 Month
	 * status[3] 硬體Byte03 Day
	 * status[4] 硬體Byte04 Hour
	 * status[5] 硬體Byte05 Minutes
	 * status[6] 硬體Byte06 Type & End 體溫型態和記錄結束
	 * status[7] 硬體Byte07 Measured Temperature 溫度記錄
	 * status[8] 硬體Byte08 Measured Temperature 溫度記錄
	 */
	public KdFormat(byte[] status) {
		// Each signed byte is widened to 0..255 with & 0xff, so 0xFF compares as 255 rather than
		// -1 in the checks below.
		int[] buf = new int[status.length];
		for (int i = 0; i < status.length; i++) {
			buf[i] = status[i] & 0xff;
			System.out.println(i + " " + buf[i]);
		}
		Date d = new Date();
		// The day is set to 1 before the year and month, so a current day such as 31 cannot roll
		// into the next month when a shorter month is applied; the real day is set afterwards.
		// Date counts years from 1900, so adding 100 makes byte 1 an offset from 2000.
		d.setDate(1);
		d.setYear(buf[1] + 100);
		d.setMonth(buf[2] - 1);
		d.setDate(buf[3]);
		d.setHours(buf[4]);
		d.setMinutes(buf[5] & 0x7F);
		
		// Flag byte 6 packs four fields: the low nibble is the type, bit 4 is clear for digital,
		// bits 5-6 are the data format, and bit 7 is clear for Celsius. For example, 0x95 gives
		// type 5, data format 0, not digital and not Celsius.
		setType(buf[6] & 0xF);
		setUnitC((buf[6] & 0x80) == 0);
		setDataFormat((buf[6] & 0x60) >> 5);
		setDigtal((buf[6] & 0x10) == 0);
		setWithoutDate((buf[5] & 0x80) == 0x80);

		// && binds tighter than ||, so the record is invalid when both temperature bytes are 0x00,
		// when both are 0xFF, or when the header byte is not 0x00.
		if ((buf[7] == buf[8]) && ((buf[8] == 0x00) || (buf[8] == 0xFF)) || buf[0] != 0x00) {
			setValided(false);
		} else {
			setValided(true);
		}
		System.out.println("ndef ");
		// This branch overrides the validity decided above with true and replaces the decoded date
		// with the current time.
		if (ProductRef.ndef.equals("225")) {
			ProductRef.select_type = PID.KD.ordinal();
			setDate(new Date(System.currentTimeMillis()));
			// Here byte 7 is the high byte, while the else branch treats byte 8 as high. Bytes
			// 0x01, 0x6D give 365 here but 27905 in the else branch.
			setTemperature((buf[7] * 256) + buf[8]);
			setValided(true);
		} else {
			setDate(d);
			setTemperature((buf[8] * 256) + buf[7]);
		}
	}

	/**
	 * Reads only a temperature word whose high byte carries the type in its top bit. A three-byte
	 * buffer skips its first byte; any other length starts at index 0 and needs at least two
	 * bytes. For example, low 0x6D and high 0x81 give type 1 and temperature 365.
	 */
	public KdFormat(byte[] buf, int flag) {
		isValided = false;
		isDigtal = true;
		temperature = 0;
		type = 0;
		unitC = false;
		dataFormat = 0;
		date = new Date();
		isNegative = false;
		int[] status = new int[buf.length];
		// the top bit of the high temperature byte holds the type
		if (buf.length == 3) {
			for (int i = 0; i < buf.length; i++) {
				status[i] = buf[i] & 0xff;
			}
			setType(status[2] >> 7 & 1);
			setTemperature(((status[2] & 0x7F) * 256) + status[1]);
		} else {
			for (int i = 0; i < buf.length; i++) {
				status[i] = buf[i] & 0xff;
			}
			setType(status[1] >> 7 & 1);
			setTemperature(((status[1] & 0x7F) * 256) + status[0]);
		}
	}
	
	/**
	 * This layout requires header byte 0x02, always reads the temperature little-endian and never
	 * consults ProductRef. A null buffer leaves every field at its default and the record invalid.
	 */
	public KdFormat(byte[] buf, boolean unitC_h) {
		isValided = false;
		isDigtal = true;
		temperature = 0;
		type = 0;
		unitC = false;
		dataFormat = 0;
		date = new Date();
		isNegative = false;
		if(buf!=null){
			int[] status = new int[buf.length];
			for (int i = 0; i < buf.length; i++) {
				status[i] = buf[i] & 0xff;
			}
			System.out.println("*******1 "+Arrays.toString(status));
			Date d = new Date();
			// A year byte of 0xFF leaves d at the current time. Otherwise the seconds are zeroed
			// so the stamp falls exactly on the minute.
			if(status[1] != 0xFF){
				d.setDate(1);
				d.setYear(status[1] + 100);
				d.setMonth(status[2] -1 );
				d.setDate(status[3]);
				d.setHours(status[4]);
				d.setMinutes(status[5] & 0x7F);
				d.setSeconds(0);
			}
			
			setType(status[6] & 0xF);
			setUnitC((status[6] & 0x80) == 0);
			setDataFormat((status[6] & 0x60) >> 5);
			setDigtal((status[6] & 0x10) == 0);
			setWithoutDate((status[5] & 0x80) == 0x80);
			setDate(d);
			if((status[7] == status[8]) && ((status[8] == 0x00) || (status[8] == 0xFF)) || status[0] != 0x02) {
				setValided(false);
			}else {
				setValided(true);
			}
			setTemperature((status[8] * 256) + status[7]);
		}
		else{
			setValided(false);
		}
	}
	
	/**
	 * Like the single-array constructor, except the Celsius bit comes from byte 2 of buf2, so buf2
	 * needs at least three bytes; every other field comes from buf.
	 */
	public KdFormat(byte[] buf, byte[] buf2) {
		isValided = false;
		isDigtal = true;
		temperature = 0;
		type = 0;
		unitC = false;
		dataFormat = 0;
		date = new Date();
		isNegative = false;
		
		int[] buf1 = new int[buf.length];
		for (int i = 0; i < buf.length; i++) {
			buf1[i] = buf[i] & 0xff;
			System.out.println("KdFormat: buf["+i+"] = " + buf1[i] );
		}
		int[] buf2_1 = new int[buf2.length];
		for (int i = 0; i < buf2.length; i++) {
			buf2_1[i] = buf2[i] & 0xff;
			System.out.println("KdFormat: buflh["+i+"] = " + buf2_1[i] );
		}
		System.out.println("KdFormat: buf.length = "+buf.length+", buflh.length = "+buf2.length);
		
		setUnitC((buf2_1[2] & 0x80) == 0);
		setDataFormat((buf1[6] & 0x60) >> 5);
		setDigtal((buf1[6] & 0x10) == 0);
		
		Date d = new Date();
		d.setDate(1);
		d.setYear(buf1[1] + 100);
		d.setMonth(buf1[2] - 1);
		d.setDate(buf1[3]);
		d.setHours(buf1[4]);
		d.setMinutes(buf1[5] & 0x7F);
		
		System.out.println("KdFormat: date = " + d );
		
		setType(buf1[6] & 0xF);
		setWithoutDate((buf1[5] & 0x80) == 0x80);

		if ((buf1[7] == buf1[8]) && ((buf1[8] == 0x00) || (buf1[8] == 0xFF)) || buf1[0] != 0x00) {
			setValided(false);
		} else {
			setValided(true);
		}
		System.out.println("KdFormat: ndef ");
		if (ProductRef.ndef.equals("225")) {
			ProductRef.select_type = PID.KD.ordinal();
			setDate(new Date(System.currentTimeMillis()));
			setTemperature((buf1[7] * 256) + buf1[8]);
			setValided(true);
		} else {
			System.out.println("KdFormat: ndef is not equal to 225");
			setDate(d);
			setTemperature((buf1[8] * 256) + buf1[7]);
		}
	}
	
	/**
	 * Same split as the two-array constructor, but the byte order is reversed in both ndef
	 * branches: with "225" byte 8 is high, otherwise byte 7 is high.
	 */
	public KdFormat(byte[] buf, byte[] buf2, int flag) {
		isValided = false;
		isDigtal = true;
		temperature = 0;
		type = 0;
		unitC = false;
		dataFormat = 0;
		date = new Date();
		isNegative = false;
		int[] buf1 = new int[buf.length];
		for (int i = 0; i < buf.length; i++) {
			buf1[i] = (buf[i] & 0xff);
			System.out.println("KdFormat2202: buf["+i+"] = " + buf1[i] );
		}
		
		int[] buf2_1 = new int[buf2.length];
		for (int i = 0; i < buf2.length; i++) {
			buf2_1[i] = (buf2[i] & 0xff);
			System.out.println("KdFormat: buflh["+i+"] = " + buf2_1[i] );
		}
		// A value of 225 in byte 2 of buf2 is replaced before its top bit is read as the unit
		// flag.
		if(buf2_1[2] == 225)
			buf2_1[2] = 146;
		
		setUnitC((buf2_1[2] & 0x80) == 0);
		setDataFormat((buf1[6] & 0x60) >> 5);
		setDigtal((buf1[6] & 0x10) == 0);
		Date d = new Date();
		d.setDate(1);
		d.setYear(buf1[1] + 100);
		d.setMonth(buf1[2] - 1);
		d.setDate(buf1[3]);
		d.setHours(buf1[4]);
		d.setMinutes(buf1[5] & 0x7F);

		setType(buf1[6] & 0xF);
		setWithoutDate((buf1[5] & 0x80) == 0x80);

		if ((buf1[8] == buf1[7]) && ((buf1[7] == 0x00) || (buf1[7] == 0xFF)) || buf1[0] != 0x00) {
			setValided(false);
		} else {
			setValided(true);
		}
		System.out.println("ndef ");
		if (ProductRef.ndef.equals("225")) {
			ProductRef.select_type = PID.KD.ordinal();
			setDate(new Date(System.currentTimeMillis()));
			setTemperature((buf1[8] * 256) + buf1[7]);
			setValided(true);
		} else {
			setDate(d);
			setTemperature((buf1[7] * 256) + buf1[8]);
		}
	}

	/**
	 * Only the model name "KD-2105" is decoded. modelName must be non-null because equals is
	 * called on it, and any other name returns at once with the record invalid.
	 */
	public KdFormat(byte[] data, String modelName) {
		isValided = false;
		isDigtal = true;
		temperature = 0;
		type = 0;
		unitC = false;
		dataFormat = 0;
		date = new Date();
		isNegative = false;
		
		if (!modelName.equals("KD-2105")) {
			setValided(false);
			return;
		}
		
		if(data != null) {
			int[] buf = new int[data.length];
			for (int i = 0; i < data.length; i++) {
				buf[i] = (data[i] & 0xff);
			}
			System.out.println("******* "+Arrays.toString(buf));
			Date d = new Date();
			if (buf[1] != 0xFF) {
				d.setDate(1);
				d.setYear(buf[1] + 100);
				d.setMonth(buf[2] - 1);
				d.setDate(buf[3]);
				d.setHours(buf[4]);
				d.setMinutes(buf[5] & 0x7F);
				d.setSeconds(0);
			}

			setType(buf[6] & 0xF);
			setUnitC((buf[6] & 0x80) == 0);
			setDataFormat((buf[6] & 0x60) >> 5);
			setDigtal((buf[6] & 0x10) == 0);
			setWithoutDate((buf[5] & 0x80) == 0x80);
			setDate(d);
			// The top bit of byte 7 is a sign flag, so only its low seven bits form the high byte
			// of the temperature. For example, bytes 0x80, 0x32 give a negative reading with
			// magnitude 50.
			setNegative((buf[7] & 0x80) == 0x80);

			if ((buf[7] == buf[8]) && ((buf[8] == 0x00) || (buf[8] == 0xFF)) || buf[0] != 0x02) {
				setValided(false);
			} else {
				setValided(true);
			}
			setTemperature(((buf[7] & 0x7F )* 256) + buf[8]);
		}else {
			setValided(false);
		}
	}

	public boolean isValided() {
		return isValided;
	}

	public void setValided(boolean isValided) {
		this.isValided = isValided;
	}

	public int getTemperature() {
		return temperature;
	}

	public long getMeasuredAt() {
		return measuredAt;
	}

	public void setMeasuredAt(long measuredAt) {
		this.measuredAt = measuredAt;
	}

	public void setTemperature(int temperature) {
		if (unitC) {
			this.temperature = temperature;
		} else {
			this.temperature = temperature;
		}
	}

	public boolean isUnitC() {
		return unitC;
	}

	public void setUnitC(boolean unitC) {
		this.unitC = unitC;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(int dataFormat) {
		this.dataFormat = dataFormat;
	}

	public boolean isDigtal() {
		return isDigtal;
	}

	public void setDigtal(boolean isDigtal) {
		this.isDigtal = isDigtal;
	}

	public boolean isWithoutDate() {
		return withoutDate;
	}

	public void setWithoutDate(boolean withoutDate) {
		this.withoutDate = withoutDate;
	}

	public void setNegative(boolean isNegative) {
		this.isNegative = isNegative;
	}

	public boolean isNegative() {
		return isNegative;
	}
	
	
}
