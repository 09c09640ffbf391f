/*
 * Decodes fixed-layout byte buffers into one record: a UTF-8 card id, a Big5 name, a birthday
 * given in ROC years, a measuring day with four presence flags, a ten-character id string, and
 * four measurement groups (kp, kd, ks, kg), each with its own hour and minute. setMeasureday
 * replaces the shared date field, and each setK?Data call then stamps its hour and minute onto
 * that same Date, so setMeasureday must run first. Otherwise the group times fall on the day the
 * object was made. Most parse errors are caught and printed or ignored, which leaves earlier field
 * values in place, sometimes only partly updated.
 */
package evvavik.data.fromat;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Kp7800Format {
	private String Name;
	private String cardId;
	private String rocId;
	/**
	 * Holds the construction time until setBirthday succeeds.
	 */
	private Date birthday = new Date();
	private int birth_year;
	private int birth_month;
	private int birth_day;
	private int measure_year; // measure day
	private int measure_month; // measure day
	private int measure_day; // measure day

	private int kp_sys;
	private int kp_dia;
	private int kp_pulse;
	private int kp_ipd;
	private Date kpMday = new Date();
	private int kd_data;
	private boolean kd_unit;
	private Date kdMday = new Date();
	private int ks_data;
	/**
	 * Set only through setKs_bmi; no buffer parser fills it.
	 */
	private int ks_bmi;
	private Date ksMday = new Date();
	private int kg_data;
	private int kg_acpc;
	private Date kgMday = new Date();
	private int kp_measure_hr;
	private int kp_measure_min;
	private int kd_measure_hr;
	private int kd_measure_min;
	private int ks_measure_hr;
	private int ks_measure_min;
	private int kg_measure_hr;
	private int kg_measure_min;
	/**
	 * Filled only from the cm[4] bits in setMeasureday; the setK?Data parsers do not read these
	 * flags.
	 */
	private boolean had_kp;
	private boolean had_kd;
	private boolean had_ks;
	private boolean had_kg;
	private int kd_type;
	/**
	 * The day that each group timestamp is built on; setMeasureday replaces it and the setK?Mday
	 * methods change its hours and minutes in place.
	 */
	private Date date = new Date();

	private String mDccSn = null;

	public String getCardId() {
		return cardId;
	}

	/**
	 * Reads len bytes starting at buf[1] as a UTF-8 card id.
	 * 
	 * @param buf
	 * @param len
	 */
	public void setCardId(byte[] buf, int len) {
		// A negative len throws here, before the try, so the exception reaches the caller; a buf
		// shorter than len + 1 is caught below and leaves cardId null.
		byte[] nameBt = new byte[len];
		try {
			System.arraycopy(buf, 1, nameBt, 0, len);
			cardId = new String(nameBt, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			cardId = null;
		}
	}

	public String getName() {
		return Name;
	}

	/**
	 * Reads a Big5 name starting at buf[1]; the name ends at the first
	 * full-width space (0xA1 0x40) or 0x00 0x00 pair.
	 * 
	 * @param buf
	 * @param len
	 */
	public void setName(byte[] buf, int len) {
		// These two lines are outside the try, so a short buf throws to the caller.
		byte[] nameBt = new byte[len];
		System.arraycopy(buf, 1, nameBt, 0, len);
		// Checks aligned byte pairs, two bytes per Big5 character; with an odd len the last byte
		// is never tested. Example: A4 FD A1 40 stops at i = 1, giving len = 2 and a one-character
		// name.
		for (int i=0; i<len/2; i++) {
			if (((nameBt[i*2]&0xFF) == 0xA1 && nameBt[i*2+1] == (byte) 0x40)
					|| ((nameBt[i*2]&0xFF) == (byte) 0x00 && nameBt[i*2+1] == (byte) 0x00)) {
				len = i*2;
				break;
			}
		}

		try {
			// If no terminator is found, all len bytes are decoded, padding included.
			byte[] realnameBt = new byte[len];
			System.arraycopy(buf, 1, realnameBt, 0, len);
			Name = new String(realnameBt, "Big5");
		} catch (Exception e) {
			Name = null;
			System.out.println("Name err ");

		}
	}

	public Date getBirthday() {
		return birthday;
	}

	public String getBirthdayStr() {
		// Builds a new formatter on each call and formats in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(birthday);
	}

	/**
	 * <pre>
	 * buf[1..3] = ROC year as ASCII digits
	 * buf[4..5] = month as ASCII digits
	 * buf[6..7] = day as ASCII digits
	 * </pre>
	 * 
	 * @param buf
	 * @param len
	 */
	public void setBirthday(byte[] buf, int len) {
		byte[] yearbyte = new byte[3];
		byte[] monthbyte = new byte[2];
		byte[] daybyte = new byte[2];

		try {
			// Fixed offsets are used whatever len is. Example: ASCII "1030512" gives 103 + 1911 =
			// 2014, month 5, day 12.
			System.arraycopy(buf, 1, yearbyte, 0, yearbyte.length);
			System.arraycopy(buf, 4, monthbyte, 0, monthbyte.length);
			System.arraycopy(buf, 6, daybyte, 0, daybyte.length);

			String year = new String(yearbyte, "UTF-8");
			String month = new String(monthbyte, "UTF-8");
			String day = new String(daybyte, "UTF-8");

			// Non-digit bytes throw NumberFormatException, which is caught, so birthday keeps its
			// old value even if birth_year was already assigned.
			birth_year = Integer.valueOf(year);
			birth_year += 1911;
			birth_month = Integer.valueOf(month);
			birth_day = Integer.valueOf(day);

			System.out.println(birth_year + " " + birth_month + " " + birth_day);
			birthday = new Date();
			// The day is set to 1 before the year and month change, so a current day such as the
			// 31st cannot roll over into the next month; the real day is set afterwards, and the
			// time of day stays the current time.
			birthday.setDate(1);
			birthday.setYear(birth_year - 1900);
			birthday.setMonth(birth_month - 1);
			birthday.setDate(birth_day);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Birthday err ");

		}
	}

	/**
	 * 解析量测时间 
	 * 0x14 0x07 0x10 = 2014/07/16 
	 * cm[4] = flags of the measured items
	 * 
	 * @param cm
	 * @param len
	 */
	public void setMeasureday(byte[] cm, int len) {
		String year;
		String month;
		String day;
		try {
			// These are binary byte values, not ASCII digits, and the year counts from 2000.
			// Example: cm[1..3] = 14, 7, 16 gives 2014-07-16.
			year = String.valueOf("" + (cm[1] & 0xFF));
			measure_year = Integer.valueOf(year);
			measure_year += 2000;
			month = String.valueOf("" + (cm[2] & 0xFF));
			measure_month = Integer.valueOf(month);
			day = String.valueOf("" + (cm[3] & 0xFF));
			measure_day = Integer.valueOf(day);
			System.out.println(measure_year + " " + measure_month + " " + measure_day);
			// Bit map of cm[4]: 0x01 kg, 0x02 ks, 0x04 kd, 0x08 kp.
			setHad_kg((cm[4] & 0x01) == 0x01);
			setHad_kp((cm[4] & 0x08) == 0x08);
			setHad_ks((cm[4] & 0x02) == 0x02);
			setHad_kd((cm[4] & 0x04) == 0x04);

			// January 1st is taken as "no date set": use today instead
			if (measure_month == 1 && measure_day == 1) {
				Calendar cal = Calendar.getInstance();
				measure_year = cal.get(Calendar.YEAR);
				measure_month = cal.get(Calendar.MONTH) + 1;
				measure_day = cal.get(Calendar.DAY_OF_MONTH);
			}
			// The same day-1-first order as in setBirthday guards against month rollover.
			Date measureday = new Date();
			measureday.setDate(1);
			measureday.setYear(measure_year - 1900);
			measureday.setMonth(measure_month - 1);
			measureday.setDate(measure_day);
			// The setK?Data parsers read this date, so they must be called after this method.
			setDate(measureday);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Measureday err ");
		}
	}

	public String getRocId() {
		return rocId;
	}

	public void setRocId(byte[] buf, int len) {
		char[] code = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
				'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
		try {
			StringBuilder sb = new StringBuilder();
			// buf[2] must be an ASCII capital letter; anything else throws out of range, the
			// exception is swallowed, and rocId keeps its previous value.
			sb.append(code[buf[2] - 0x41]);

			// A high nibble of 0 to 2 is written as a digit; a higher one picks a letter with 3
			// mapping to A. Example: 0x12 gives "12" and 0x45 gives "B5".
			if(buf[3]/0x10<=2){
				sb.append(""+(buf[3]&0xFF)/0x10+(buf[3]&0xFF)%0x10);
			}else{
				sb.append(""+code[((buf[3]&0xFF)/0x10)-3]+(buf[3]&0xFF)%0x10);
			}

			// Each nibble of buf[4..6] is printed as a decimal number, and buf[7] adds only its
			// high nibble, so digit nibbles give 1 + 2 + 6 + 1 = 10 characters.
			sb.append(""+(buf[4]&0xFF)/0x10+(buf[4]&0xFF)%0x10);
			sb.append(""+(buf[5]&0xFF)/0x10+(buf[5]&0xFF)%0x10);
			sb.append(""+(buf[6]&0xFF)/0x10+(buf[6]&0xFF)%0x10);
			sb.append(""+(buf[7]&0xFF)/0x10);
			
			
			rocId = sb.toString();
			System.out.println(rocId);
		} catch (Exception e) {
		}
	}

	public void setKpData(byte[] buf, int len) {
		try {
			// buf[1] is the hour; buf[2] carries the minute in its low 7 bits and the kp_ipd flag
			// in bit 7. Example: buf[2] = 0x9E gives minute 30 with kp_ipd 1.
			kp_measure_hr = buf[1] & 0x0ff;
			kp_measure_min = buf[2] & 0x7f;
			kp_sys = buf[3] & 0x0ff;
			kp_dia = buf[4] & 0x0ff;
			kp_pulse = buf[5] & 0x0ff;
			kp_ipd = ((buf[2] & 0x80) == 0x80) ? 1 : 0;
			// A failure before this line leaves the earlier fields updated and the timestamp
			// unchanged, because all exceptions are swallowed.
			setKpMday(date, kp_measure_hr, kp_measure_min);
			Log.i("Hospital", "" + kp_measure_hr + " " + kp_measure_min + " " + kp_sys + "  " + kp_dia + " " + kp_pulse
					+ "  " + kp_ipd);
		} catch (Exception e) {
		}
	}

	/**
	 * Kd result = result_H * 10 + result_L, in tenths.
	 * 
	 * @param buf
	 * @param len
	 */
	public void setKdData(byte[] buf, int len) {

		try {
			// This layout starts at buf[2]. Example: buf[5] = 5 and buf[6] = 3 give kd_data 53,
			// which is printed as 5.3.
			kd_measure_hr = buf[2] & 0x0ff;
			kd_measure_min = buf[3] & 0x0ff;
			kd_unit = (buf[4] & 0x01) == (byte) 0x01;
			kd_data = (buf[5] & 0x0ff) * 10 + (buf[6] & 0x0ff);
			setKdMday(date, kd_measure_hr, kd_measure_min);
			System.out.println("" + kd_measure_hr + " " + kd_measure_min + " " + kd_unit + " " + (double) kd_data / 10);
		} catch (Exception e) {
		}
	}

	public void setKsData(byte[] buf, int len) {
		try {
			// buf[5] is not read. Example: buf[6] = 6 and buf[7] = 2 give ks_data 62.
			ks_measure_hr = buf[3] & 0x0ff;
			ks_measure_min = buf[4] & 0x0ff;
			ks_data = (buf[6] & 0x0ff) * 10 + (buf[7] & 0x0ff);
			setKsMday(date, ks_measure_hr, ks_measure_min);
			System.out.println("Ks  " + ks_measure_hr + " " + ks_measure_min + "  " + (double) ks_data / 10);
		} catch (Exception e) {
		}
	}

	/**
	 * Kg result = (result_H << 8) + result_L; bit 0 of buf[6] is the AC/PC flag.
	 * 
	 * @param buf
	 * @param len
	 */
	public void setKgData(byte[] buf, int len) {
		try {
			kg_measure_hr = buf[4] & 0x0ff;
			kg_measure_min = buf[5] & 0x0ff;
			// Big-endian 16-bit value. Example: 0x01 0x2C gives 256 + 44 = 300.
			kg_data = ((buf[7] & 0x0ff) << 8) + (buf[8] & 0x0ff);
			kg_acpc = buf[6] & 0x01;
			setKgMday(date, kg_measure_hr, kg_measure_min);
			System.out.println("Kg  " + kg_measure_hr + " " + kg_measure_min + "  " + kg_data + " " + (int) buf[6]);
		} catch (Exception e) {
		}
	}

	public int getKp_sys() {
		return kp_sys;
	}

	public int getKp_dia() {
		return kp_dia;
	}

	public int getKp_pulse() {
		return kp_pulse;
	}

	public int getKp_ipd() {
		return kp_ipd;
	}

	public int getKd_data() {
		return kd_data;
	}

	public int getKs_data() {
		return ks_data;
	}

	public int getKg_data() {
		return kg_data;
	}

	public boolean isHad_kg() {
		return had_kg;
	}

	public void setHad_kg(boolean had_kg) {
		this.had_kg = had_kg;
	}

	public boolean isHad_kd() {
		return had_kd;
	}

	public void setHad_kd(boolean had_kd) {
		this.had_kd = had_kd;
	}

	public boolean isHad_ks() {
		return had_ks;
	}

	public void setHad_ks(boolean had_ks) {
		this.had_ks = had_ks;
	}

	public boolean isHad_kp() {
		return had_kp;
	}

	public void setHad_kp(boolean had_kp) {
		this.had_kp = had_kp;
	}

	public int getKd_type() {
		return kd_type;
	}

	public void setKd_type(int kd_type) {
		this.kd_type = kd_type;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getKpMday() {
		return kpMday;
	}

	/**
	 * The Date passed in is changed in place and a copy of it is kept as this field.
	 * setKp/Kd/Ks/KgData all pass the same date field, so date ends up with the last hour and
	 * minute set, while kpMday, kdMday, ksMday and kgMday each keep their own.
	 */
	public void setKpMday(Date kpMday, int kp_measure_hr, int kp_measure_min) {
		kpMday.setHours(kp_measure_hr);
		kpMday.setMinutes(kp_measure_min);
		this.kpMday = new Date(kpMday.getTime());
	}

	public Date getKdMday() {
		return kdMday;
	}

	/**
	 * Changes the caller's Date and keeps a separate copy for kdMday.
	 */
	public void setKdMday(Date kdMday, int kp_measure_hr, int kp_measure_min) {
		kdMday.setHours(kp_measure_hr);
		kdMday.setMinutes(kp_measure_min);
		this.kdMday = new Date(kdMday.getTime());
	}

	public Date getKsMday() {
		return ksMday;
	}

	public void setKsMday(Date ksMday, int kp_measure_hr, int kp_measure_min) {
		ksMday.setHours(kp_measure_hr);
		ksMday.setMinutes(kp_measure_min);
		this.ksMday = new Date(ksMday.getTime());
	}

	public Date getKgMday() {
		return kgMday;
	}

	/**
	 * Overrides the bit taken from buf[6] in setKgData.
	 */
	public void setKgACPC(int kgACPC) {
		this.kg_acpc = kgACPC;
	}

	public int getKgACPC() {
		return kg_acpc;
	}

	public void setKgMday(Date kgMday, int kp_measure_hr, int kp_measure_min) {
		kgMday.setHours(kp_measure_hr);
		kgMday.setMinutes(kp_measure_min);
		this.kgMday = new Date(kgMday.getTime());
	}

	public int getKs_bmi() {
		return ks_bmi;
	}

	public void setKs_bmi(int ks_bmi) {
		this.ks_bmi = ks_bmi;
	}

	/**
	 * Null until setDccSn is called; no buffer parser sets it.
	 */
	public String getDccSn() {
		return mDccSn;
	}

	public void setDccSn(String sn) {
		mDccSn = sn;
	}
}
