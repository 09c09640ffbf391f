/*
 * Decodes fixed-offset byte blocks read from a card into a member's identity and four kinds of
 * timed records (kp, kd, ks, kg), and stores the results in fields that are read back through
 * getters. Most decoding turns each byte into two decimal digits (BCD); the rest reads plain
 * unsigned bytes and bit flags. The four record setters stamp their hour and minute onto the
 * shared `date`, which setMeasureday replaces with the card's day, so calling setMeasureday first
 * gives those records that day. setNameLenth gives a length derived from the name's first block;
 * setName then splits the full name block.
 */
package evvavik.data.fromat;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import evvavik.com.nfc.Helper;
import evvavik.misc.FullName;

public class Kp7800FormatV2 {
	private static final String TAG = Kp7800FormatV2.class.getSimpleName();
	private int birth_year;
	private int birth_month;
	private int birth_day;

	private int measure_year;
	private int measure_month;
	private int measure_day;

	private boolean had_kg;
	private boolean had_kp;
	private boolean had_ks;
	private boolean had_kd;

	private int kp_measure_hr;
	private int kp_measure_min;
	private int kp_sys;
	private int kp_dia;
	private int kp_ipd;
	private int kp_pulse;
	/**
	 * Each of kpMday, kdMday, ksMday and kgMday holds its own copy of `date` carrying that
	 * record's hour and minute.
	 */
	private Date kpMday = new Date();

	private int kd_measure_hr;
	private int kd_measure_min;
	private boolean kd_unit;
	private int kd_data;
	private int kd_type;
	private Date kdMday = new Date();

	private int ks_bmi;
	private int ks_measure_hr;
	private int ks_measure_min;
	private int ks_data;
	private Date ksMday = new Date();

	private int kg_measure_hr;
	private int kg_measure_min;
	private int kg_acpc;
	private int kg_data;
	private Date kgMday = new Date();

	private int sex;
	private int heigh;
	private String memberId;

	private String contryCode;
	private String groupCode;
	private String nfcCode;
	private String cardId;
	
	private int firstNameLength;
	private String firstName;

	private int lastNameLength;
	private String lastName;

	private Date birthday = new Date();
	/**
	 * Day the four record setters build on; it starts as construction time and is replaced only by
	 * setMeasureday's non-January-1 branch or by setDate.
	 */
	private Date date = new Date();

	public String getCardId() {
		return cardId;
	}

	/**
	 * Byte 0 is skipped; bytes 1-3 are the ASCII country code, bytes 4-5 the group code and bytes
	 * 6-10 the NFC code. A buffer shorter than 11 bytes makes arraycopy throw, which sets cardId
	 * to null.
	 */
	public void setCardId(byte buffer[], int len) {

		byte[] CountryCode = new byte[3];
		byte[] GroupCode = new byte[2];
		byte[] NFCCode = new byte[5];
		try {
			System.arraycopy(buffer, 1, CountryCode, 0, CountryCode.length);
			System.arraycopy(buffer, 4, GroupCode, 0, GroupCode.length);
			System.arraycopy(buffer, 6, NFCCode, 0, NFCCode.length);

			setContryCode(CountryCode);
			setGroupCode(GroupCode);
			setNfcCode(NFCCode);

			// Three characters plus four digits plus ten digits give a 17-character id, e.g. "ABC"
			// + "1234" + "0102030405".
			cardId = getContryCode() + getGroupCode() + getNfcCode();
			Log.i("Hospital 2", "cardId == " + cardId);

		} catch (Exception e) {
			cardId = null;
			System.out.println("cardId err");
		}

	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Byte 2 is the first-name length, and byte 1 counts that length byte plus both names; e.g.
	 * byte 1 = 9 and byte 2 = 3 give a 5-byte last name, so the buffer needs 3 + 3 + 5 = 11 bytes.
	 */
	public void setName(byte buffer[]) {
		
		if (buffer == null || buffer.length < 3) {
			Log.w(TAG, "Name Buf too short");
			return;
		}
		
		// Both lengths are stored before the check below, so they keep the new values even when
		// the method returns early and the names stay unchanged.
		setFirstNameLength(buffer[2] & 0xff);
		setLastNameLength((buffer[1] & 0xff) - getFirstNameLength() - 1);
		
		if (getLastNameLength() < 0
				|| 3 + getFirstNameLength() + getLastNameLength() > buffer.length) {
			Log.w(TAG, "Name Buf length mismatch " + Helper.getHexStr(buffer));
			return;
		}
		
		byte[] FirstNameBuf = new byte[getFirstNameLength()];
		byte[] LastNameBuf = new byte[getLastNameLength()];
		try {
			System.arraycopy(buffer, 3, FirstNameBuf, 0, FirstNameBuf.length);
			System.arraycopy(buffer, 3 + FirstNameBuf.length, LastNameBuf, 0,
					LastNameBuf.length);

			// Lengths are byte counts, so a multi-byte UTF-8 name yields fewer characters than its
			// length byte.
			setFirstName(new String(FirstNameBuf, "UTF-8"));
			setLastName(new String(LastNameBuf, "UTF-8"));

		} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}finally {
			// Runs on success and on a caught exception alike.
			Log.i(TAG, "Name Buf " +  Helper.getHexStr(buffer));
			Log.i(TAG, "FirstName Buf " +  Helper.getHexStr(FirstNameBuf));
			Log.i(TAG, "FirstName " + this.getFirstName());
			Log.i(TAG, "LastName Buf " +  Helper.getHexStr(LastNameBuf));
			Log.i(TAG, "LastName " + this.getLastName());
		}
	}

	public Date getBirthday() {
		return birthday;
	}

	public String getBirthdayStr() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		return sdf.format(birthday);
	}

	/**
	 * Bytes 1-2 are the year as four BCD digits, byte 3 the month and byte 4 the day; e.g. 0x19
	 * 0x85 0x07 0x14 gives 1985, 7, 14. Any exception, such as a short buffer, is swallowed and
	 * leaves fields already parsed with their new values.
	 */
	public void setBirthday(byte buffer[]) {
		
		Log.i("Hospital 2", "setBirthday");
		try {

			// each byte holds two BCD digits
			StringBuilder birthrun = new StringBuilder();
			
			for (int i = 1; i < 3; i++) {
				int HighLow = (buffer[i] & 0xff);
				birthrun.append(""+HighLow / 16 + HighLow % 16);
			}

			birth_year = Integer.valueOf(birthrun.toString());

			String Month = "" + (buffer[3] & 0xff) / 16 + (buffer[3] & 0xff) % 16;
			birth_month = Integer.valueOf("" + Month);

			String Day = "" + (buffer[4] & 0xff) / 16 + (buffer[4] & 0xff) % 16;
			birth_day = Integer.valueOf("" + Day);

			Log.i("Hospital 2",
					String.format("%2x %2x %2x %2x", buffer[1], buffer[2],
							buffer[3], buffer[4]));
			Log.i("Hospital 2", "" + birth_year + " " + birth_month + " "
					+ birth_day);

			birthday = new Date();
			// Setting day 1 first stops a current day such as the 31st from rolling the date into
			// the next month when a shorter month is set next.
			birthday.setDate(1);
			birthday.setYear(birth_year - 1900);
			birthday.setMonth(birth_month - 1);
			birthday.setDate(birth_day);
			Log.i("Hospital 2", "birthday == " + birthday.toString());
		} catch (Exception e) {

		}

	}

	/**
	 * Byte 1 is the year offset from 2000 in binary (0x18 gives 2024), byte 2's low four bits the
	 * month, byte 3's low five bits the day, and byte 4 holds presence flags.
	 */
	public void setMeasureday(byte buffer[]) {

		try {

			measure_year = Integer.valueOf("" + (buffer[1] & 0xff)) + 2000;

			measure_month = Integer.valueOf("" + (buffer[2] & 0x0F));

			measure_day = Integer.valueOf("" + (buffer[3] & 0x1F));
			
			Date measure = new Date();
			// In this branch the measure_* ints take today's values but `date` is left as it was,
			// so the record setters build on whatever `date` already holds.
			if(measure_month == 1 && measure_day == 1){
				// January 1st is treated as unset: fall back to today
				Calendar cal = Calendar.getInstance();
				measure_year = cal.get(Calendar.YEAR);
				measure_month = cal.get(Calendar.MONTH) + 1;
				measure_day = cal.get(Calendar.DAY_OF_MONTH);
			}else{
				measure.setDate(1);
				measure.setYear(measure_year - 1900);
				measure.setMonth(measure_month - 1);
				measure.setDate(measure_day);
				setDate(measure);
			}


			System.out.println(measure_year + " " + measure_month + " "
					+ measure_day);

			// Flag bits: 0x01 kg, 0x08 kp, 0x02 ks, 0x04 kd. An exception above skips them and
			// keeps the previous flags.
			setHad_kg((buffer[4] & 0x01) == 0x01);
			setHad_kp((buffer[4] & 0x08) == 0x08);
			setHad_ks((buffer[4] & 0x02) == 0x02);
			setHad_kd((buffer[4] & 0x04) == 0x04);

		} catch (Exception e) {
			System.out.println("Measureday err ");
		}

	}

	public String getMemberId() {
		return memberId;
	}

	/**
	 * Logging buffer.length happens outside the try, so a null buffer throws NullPointerException
	 * to the caller instead of being swallowed.
	 */
	public void setMemberId(byte buffer[], int len) {

		Log.i("Hospital 2", "read_DDC_data_V2 == " + buffer.length);

		try {

			StringBuilder memberIdStrb = new StringBuilder();
			// Bytes 4-8 give ten BCD digits; e.g. 0x12 0x34 0x56 0x78 0x90 gives "1234567890".
			for (int i = 4; i < 9; i++) {
				int HighLow = buffer[i] & 0xff;
				memberIdStrb.append("" + HighLow / 16 + HighLow % 16);
			}
			memberId = memberIdStrb.toString();

			// Masking with 0xcf clears bits 4 and 5 of byte 1 and keeps the rest, including the
			// sign-extended high bits only up to bit 7.
			setSex((int)buffer[1] & 0xcf);

			// Byte 2 is multiplied by 255, so 0x00 0xAA gives 170 and 0x01 0x02 gives 257.
			setHeigh(((int)buffer[2] & 0xff) * 255 + ((int)buffer[3] & 0xff));

			Log.i("Hospital 2", "read_DDC_data_V2 id == " + memberId);

		} catch (Exception e) {

		}
	}

	/**
	 * Byte 1 is the hour; byte 2's low seven bits are the minute and its top bit sets kp_ipd (0x9E
	 * gives minute 30, ipd 1); bytes 3-5 are kp_sys, kp_dia and kp_pulse as unsigned values.
	 */
	public void setKpData(byte buffer[], int len) {
		try {

			kp_measure_hr 	= Integer.parseInt((buffer[1] & 0xff) + "");
			kp_measure_min 	= buffer[2] & 0x7f;		
			kp_sys 			= Integer.parseInt("" + (buffer[3] & 0xff));
			kp_dia 			= Integer.parseInt("" + (buffer[4] & 0xff));
			kp_pulse 		= Integer.parseInt("" + (buffer[5] & 0xff));
			kp_ipd 			= (buffer[2] & 0x80) == 0x80 ? 1 : 0;		
			// Changes the shared `date` in place, so its hour and minute stay as the last record
			// setter called left them.
			setKpMday(date, kp_measure_hr,kp_measure_min);
			Log.i("Hospital", kp_measure_hr + " " + kp_measure_min + " " + kp_sys + "  "
					+ kp_dia + " " + kp_pulse + "  " + kp_ipd);

		} catch (Exception e) {

		}

	}

	/**
	 * Byte 1 is not read; bytes 2 and 3 are hour and minute, bit 0 of byte 4 is kd_unit, and bytes
	 * 5 and 6 form kd_data in tenths (5 and 6 give 56, logged as 5.6). Exceptions are swallowed,
	 * keeping any fields already set.
	 */
	public void setKdData(byte buffer[], int len) {
		try {

			kd_measure_hr 	= Integer.parseInt("" + (buffer[2] & 0xff));
			kd_measure_min 	= Integer.parseInt("" + (buffer[3] & 0xff));
			kd_unit 		= (buffer[4] & 0x01) == 1;
			kd_data 		= (buffer[5] & 0xff) * 10 + (buffer[6] & 0xff);
			setKdMday(date,kd_measure_hr,kd_measure_min);
			Log.i("Hospital 2", kd_measure_hr + " " + kd_measure_min + " " + kd_unit + " "
					+ (double) kd_data / 10.0);

		} catch (Exception e) {

		}
	}

	/**
	 * Bytes 3 and 4 are hour and minute; byte 5 is skipped; bytes 6 and 7 form ks_data in tenths
	 * (65 and 3 give 653, logged as 65.3).
	 */
	public void setKsData(byte buffer[], int len) {
		try {

			ks_measure_hr 	= Integer.parseInt("" + (buffer[3] & 0xff));
			ks_measure_min 	= Integer.parseInt((buffer[4] & 0xff) + "");
			ks_data 		= (buffer[6] & 0xff) * 10 + (buffer[7] & 0xff);		
			setKsMday(date,ks_measure_hr, ks_measure_min);
			System.out.println("Ks  " + ks_measure_hr + " " + ks_measure_min
					+ "  " + ((double) ks_data / 10.0));
		} catch (Exception e) {

		}
	}

	/**
	 * Bytes 4 and 5 are hour and minute, bit 0 of byte 6 is kg_acpc, and bytes 7-8 form a
	 * big-endian 16-bit value (0x01 0x2C gives 300).
	 */
	public void setKgData(byte buffer[], int len) {
		try {

			kg_measure_hr 	= Integer.parseInt("" + (buffer[4] & 0xff));
			kg_measure_min 	= Integer.parseInt("" + (buffer[5] & 0xff));
			kg_data 		= (buffer[7] & 0xff) * 256 + (buffer[8] & 0xff);
			kg_acpc 		= ((buffer[6] & 0x01));

			setKgMday(date, kg_measure_hr, kg_measure_min);
			Log.i("Hospital 2", "Kg  " + kg_measure_hr + " " + kg_measure_min + "  "
					+ kg_data + " " + (int) buffer[6]);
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

	/**
	 * kd_type is set only through this setter; setKdData never writes it.
	 */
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
	 * The passed Date (the shared `date`) is changed in place and a copy is kept, so each measure
	 * time keeps its own hour and minute while `date` ends with the last ones set.
	 */
	public void setKpMday(Date kpMday,int measure_hr,int measure_min) {
		
		kpMday.setHours(measure_hr);
		kpMday.setMinutes(measure_min);
		this.kpMday = new Date(kpMday.getTime());

	}

	public Date getKdMday() {
		return kdMday;
	}

	/**
	 * Works as setKpMday does: it changes the passed Date and stores a copy.
	 */
	public void setKdMday(Date kdMday,int measure_hr,int measure_min) {
		
		kdMday.setHours(measure_hr);
		kdMday.setMinutes(measure_min);
		this.kdMday = new Date(kdMday.getTime());
	}

	public Date getKsMday() {
		return ksMday;
	}

	public void setKsMday(Date ksMday, int measure_hr,int measure_min) {
	
		ksMday.setHours(measure_hr);
		ksMday.setMinutes(measure_min);
		this.ksMday = new Date(ksMday.getTime());
	}

	public Date getKgMday() {
		return kgMday;
	}
	
	public void setKgACPC(int ACPC) {
		kg_acpc = ACPC;
	}
	
	public int getKgACPC() {
		return kg_acpc;
	}	

	public void setKgMday(Date kgMday, int measure_hr,int measure_min) {
		
		kgMday.setHours(measure_hr);
		kgMday.setMinutes(measure_min);
		this.kgMday = new Date(kgMday.getTime());
	}



	public int getKs_bmi() {
		return ks_bmi;
	}

	public void setKs_bmi(int ks_bmi) {
		this.ks_bmi = ks_bmi;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getHeigh() {
		return heigh;
	}

	public void setHeigh(int heigh) {
		this.heigh = heigh;
	}

	public String getContryCode() {
		return contryCode;
	}

	/**
	 * Decoded as US-ASCII, so bytes outside that range become replacement characters instead of
	 * throwing.
	 */
	public void setContryCode(byte[] countryCode) {
		try {
			this.contryCode = new String(countryCode, "US-ASCII");
			Log.i("Hospital 2", contryCode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public String getGroupCode() {
		return groupCode;
	}

	/**
	 * Each byte gives two digits, so a 2-byte code yields four characters.
	 */
	public void setGroupCode(byte[] groupCode) {
		try {
			StringBuilder groupCodeStrb = new StringBuilder();
			for (int i = 0; i < groupCode.length; i++) {

				int HighLow = groupCode[i] & 0xff;
				groupCodeStrb.append("" + HighLow / 16 + HighLow % 16);
			}
			this.groupCode = groupCodeStrb.toString();

			Log.i("Hospital 2", "groupCode id == " + this.groupCode);

		} catch (Exception e) {

		}
	}

	public String getNfcCode() {
		return nfcCode;
	}

	public void setNfcCode(byte[] nfcCode) {
		try {
			StringBuilder nfcCodeStrb = new StringBuilder();
			for (int i = 0; i < nfcCode.length; i++) {

				int HighLow = nfcCode[i] & 0xff;
				nfcCodeStrb.append("" + (HighLow / 16) + HighLow % 16);
			}
			this.nfcCode = nfcCodeStrb.toString();

			Log.i("Hospital 2", "nfcCode id == " + this.nfcCode);

		} catch (Exception e) {

		}
	}

	public int getFirstNameLength() {
		return firstNameLength;
	}

	public void setFirstNameLength(int firstNameLength) {
		this.firstNameLength = firstNameLength;
	}

	public int getLastNameLength() {
		return lastNameLength;
	}

	public void setLastNameLength(int lastNameLength) {
		this.lastNameLength = lastNameLength;
	}

	/**
	 * Set and read only through these two accessors here; never filled from a buffer.
	 */
	private String mDccSn = null;
	public String getDccSn(){
		return mDccSn;
	}
	public void setDccSn(String mDccSn){
		this.mDccSn = mDccSn;
	}
	
	public boolean isKd_unit() {
		return kd_unit;
	}

	private int nameLenth;

	/**
	 * From the first block of the name (a read reply: opcode byte, then the name-length byte):
	 * how many bytes to read for setName, the two length bytes and the names.
	 */
	public void setNameLenth(byte buffer[]) {
		nameLenth = (buffer == null || buffer.length < 2) ? 0 : (buffer[1] & 0xff) + 1;
	}

	public int getNameLenth() {
		return nameLenth;
	}

	/**
	 * Passes null names when setName never completed, and a null country code when setCardId never
	 * ran.
	 */
	public String getName() {
		return new FullName(firstName, lastName, contryCode).getmFullName();
	}
}
