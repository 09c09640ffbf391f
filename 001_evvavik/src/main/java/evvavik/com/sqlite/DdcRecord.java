/*
 * Holds one set of readings from a device linked to a card, and turns the device's raw byte blocks
 * into those readings. The static format methods are meant to be chained on one record:
 * formatMeasuredAt sets the date, then formatBpm, formatTmm, formatBmi and formatGlu each put
 * their own hour and minute onto that date. Saving, loading and deleting go through a DAO from the
 * shared DaoFactory, which each call obtains and closes itself. Card details are looked up by
 * cardId, and cardType decides whether HealthCard or InsuranceCard is searched.
 */
package evvavik.com.sqlite;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import evvavik.com.nfc.Helper;

public class DdcRecord
{
	private static final String TAG = DdcRecord.class.getSimpleName();

	/**
	 * These are the values of cardType; the card lookups below pick HealthCard or InsuranceCard
	 * from them, and any other value yields an empty string or null.
	 */
	public static final int TYPE_INSURANCE_CARD = 1;
	public static final int TYPE_HEALTH_CARD = 2;

	/**
	 * Resolved once when the class loads; because getInstance returns one shared object,
	 * setGlobalContext and caching settings made elsewhere on it still apply here.
	 */
	private static DaoFactory daoFactory = DaoFactory.getInstance();

	private Long id = null;
	private Long cardId = null;
	private Integer cardType = null;
	private String dccSn = null;

	/**
	 * The date of the reading set; each format method takes year, month and day from it and sets
	 * only hour and minute for its own measurement time.
	 */
	private Date measuredAt = null;

	private Date measuredAtBpm = null;
	private Integer sysP = null;
	private Integer diaP = null;
	private Integer pulse = null;
	private Boolean ipd = null;

	private Date measuredAtTmm = null;
	private Float temp = null;
	private Date measuredAtBmi = null;
	private Float weight = null;

	private Date measuredAtGlu = null;
	private Integer glucose = null;
	private Integer acpc = null;


	/**
	 * Used only by the format methods when they are given a null record, so such a record starts
	 * with every field null.
	 */
	private DdcRecord()
	{

	}

	public DdcRecord(Long cardId, Integer cardType, String dccSn, Date measuredAt)
	{
		this.cardId = cardId;
		this.cardType = cardType;
		this.dccSn = dccSn;
		this.measuredAt = measuredAt;
	}


	public DdcRecord(Long cardId, Integer cardType, String dccSn, Date measuredAt, Date measuredAtBpm, Integer sysP, Integer diaP, Integer pulse, Boolean ipd, Date measuredAtTmm, Float temp, Date measuredAtBmi, Float weight, Date measuredAtGlu, Integer glucose, Integer acpc)
	{
		this.cardId = cardId;
		this.cardType = cardType;
		this.dccSn = dccSn;
		this.measuredAt = measuredAt;
		this.measuredAtBpm = measuredAtBpm;
		this.sysP = sysP;
		this.diaP = diaP;
		this.pulse = pulse;
		this.ipd = ipd;
		this.measuredAtTmm = measuredAtTmm;
		this.temp = temp;
		this.measuredAtBmi = measuredAtBmi;
		this.weight = weight;
		this.measuredAtGlu = measuredAtGlu;
		this.glucose = glucose;
		this.acpc = acpc;
	}


	/**
	 * Copies every field from clone but takes id from the argument; the Date fields are shared
	 * references, so mutating one Date changes both records.
	 */
	public DdcRecord(Long id, DdcRecord clone)
	{
		this.id = id;
		this.cardId = clone.cardId;
		this.cardType = clone.cardType;
		this.dccSn = clone.dccSn;
		this.measuredAt = clone.measuredAt;
		this.measuredAtBpm = clone.measuredAtBpm;
		this.sysP = clone.sysP;
		this.diaP = clone.diaP;
		this.pulse = clone.pulse;
		this.ipd = clone.ipd;
		this.measuredAtTmm = clone.measuredAtTmm;
		this.temp = clone.temp;
		this.measuredAtBmi = clone.measuredAtBmi;
		this.weight = clone.weight;
		this.measuredAtGlu = clone.measuredAtGlu;
		this.glucose = clone.glucose;
		this.acpc = clone.acpc;
	}

	/**
	 * Delegates the field copies to the 16-argument constructor and then sets id, which that
	 * constructor leaves null.
	 */
	public DdcRecord(Long id, Long cardId, Integer cardType, String dccSn, Date measuredAt, Date measuredAtBpm, Integer sysP, Integer diaP, Integer pulse, Boolean ipd, Date measuredAtTmm, Float temp, Date measuredAtBmi, Float weight, Date measuredAtGlu, Integer glucose, Integer acpc)
	{
		this(cardId, cardType, dccSn, measuredAt, measuredAtBpm, sysP, diaP, pulse, ipd, measuredAtTmm, temp, measuredAtBmi, weight, measuredAtGlu, glucose, acpc);
		this.id = id;
	}


	/**
	 * Any DAO exception propagates to the caller, but the finally block still closes the DAO.
	 */
	public void delete(Context context)
	{
		DdcRecordDao dao = null;
		try
		{
			dao = daoFactory.getDdcRecordsDao(context);
			dao.delete(this);
		}
		finally
		{
			if (dao != null)
				dao.close();
		}
	}

	/**
	 * Unlike delete and the finders, failures are caught here: the message is shown as a short
	 * Toast and logged, and null is returned, so callers must check the result. Otherwise the
	 * DAO's returned record is passed back.
	 */
	public DdcRecord save(Context context)
	{
		DdcRecord result = null;
		DdcRecordDao dao = null;
		try
		{
			dao = daoFactory.getDdcRecordsDao(context);
			result = dao.save(this);
		}
		catch (Exception e)
		{
			Toast.makeText(context, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
			Log.e(TAG, String.valueOf(e.getMessage()), e);
		}
		finally
		{
			if (dao != null)
				dao.close();
		}

		return result;
	}


	/**
	 * Looks up the card again on every call; nothing is cached on the record.
	 */
	public String getName(Context context)
	{
		String name = "";
		switch (cardType)
		{
			case TYPE_HEALTH_CARD:
				name = HealthCard.findById(context, cardId).getFullName();
				break;
			case TYPE_INSURANCE_CARD:
				name = InsuranceCard.findById(context, cardId).getName();
		}
		return name;
	}

	/**
	 * For a health card, the value returned is the card's getSn value.
	 */
	public String getRocId(Context context)
	{
		String rocId = "";
		switch (cardType)
		{
			case TYPE_HEALTH_CARD:
				rocId = HealthCard.findById(context, cardId).getSn();
				break;
			case TYPE_INSURANCE_CARD:
				rocId = InsuranceCard.findById(context, cardId).getRocId();
		}
		return rocId;
	}

	/**
	 * The key comes from a different accessor for each type: a health card gives its getCardId
	 * value, and an insurance card its getRocId value, the same as getRocId returns.
	 */
	public String getUniqueKey(Context context)
	{
		String key = "";
		switch (cardType)
		{
			case TYPE_HEALTH_CARD:
				key = HealthCard.findById(context, cardId).getCardId();
				break;
			case TYPE_INSURANCE_CARD:
				key = InsuranceCard.findById(context, cardId).getRocId();
		}
		return key;
	}

	/**
	 * Returns null when cardType matches neither constant.
	 */
	public Card getCard(Context context)
	{
		Card card = null;
		switch (cardType)
		{
			case TYPE_HEALTH_CARD:
				card = HealthCard.findById(context, cardId);
				break;
			case TYPE_INSURANCE_CARD:
				card = InsuranceCard.findById(context, cardId);
		}
		return card;
	}

	/**
	 * Returns whatever the DAO returns; the DAO is closed before returning, even on an exception.
	 */
	public static List<DdcRecord> findAll(Context context)
	{
		List<DdcRecord> ddcRecords = null;
		DdcRecordDao dao = null;
		try
		{
			dao = daoFactory.getDdcRecordsDao(context);
			ddcRecords = dao.findAll();
		}
		finally
		{
			if (dao != null)
				dao.close();
		}
		return ddcRecords;
	}


	public static DdcRecord findById(Context context, Long id)
	{
		DdcRecord ddcRecord = null;
		DdcRecordDao dao = null;
		try
		{
			dao = daoFactory.getDdcRecordsDao(context);
			ddcRecord = dao.findById(id);
		}
		finally
		{
			if (dao != null)
				dao.close();
		}
		return ddcRecord;
	}


	/**
	 * Expects exactly 4 bytes: the year as an offset from 2000, month 1-12, day, and a fourth byte
	 * that counts only for the length check. A null array, another length, or 0xFF as the first
	 * byte gives null and leaves the record alone. Example: 0x10 0x03 0x05 0x00 gives 2016, month
	 * index 2 (March), day 5.
	 */
	public static DdcRecord formatMeasuredAt(DdcRecord ddcRecord, byte[] rawData)
	{
		Log.i(TAG, "@ formatMeasuredAt " + Helper.getHexStr(rawData));
		if (rawData == null || rawData.length != 4 || (rawData[0] & 0xFF) == 0xFF)
			return null;

		if (ddcRecord == null)
			ddcRecord = new DdcRecord();

		// The calendar starts at the current instant, so the time of day and seconds of the stored
		// date come from when this runs; only the date fields are replaced below.
		Calendar cal = new GregorianCalendar();

		// The device reports 2015-02-01 when its clock is unset; use the current time instead
		if(
				(((rawData[0] & 0xFF) + 2000) == 2015) &
				(((rawData[1] & 0xFF) - 1) == 1) &
				((rawData[2] & 0xFF) == 1)
				) {
			cal.setTimeInMillis(System.currentTimeMillis());
		} else {
			// Calendar months are zero-based, hence the minus one.
			cal.set((rawData[0] & 0xFF) + 2000, (rawData[1] & 0xFF) - 1, rawData[2] & 0xFF);
		}

		ddcRecord.setMeasuredAt(cal.getTime());
		Log.i(TAG, "量測時間 "+ cal.toString());

		return ddcRecord;
	}


	public static DdcRecord formatBpm(DdcRecord ddcRecord, byte[] rawData)
	{
		Log.i(TAG, "@ formatBpm " + Helper.getHexStr(rawData));
		// Every later format method has this same guard: exactly 5 bytes and a first byte other
		// than 0xFF, or else null.
		if (rawData == null || rawData.length != 5 || (rawData[0] & 0xFF) == 0xFF)
			return null;

		if (ddcRecord == null)
			ddcRecord = new DdcRecord();

		int hour = rawData[0] & 0xFF;
		// Byte 1 packs two values: the low 7 bits are the minute and the top bit is the ipd flag.
		// Example: 0x9E gives minute 30 and ipd 1.
		int min = rawData[1] & 0x7F;
		int ipd = (rawData[1] & 0x80) >>> 7;
		int sysP = rawData[2] & 0xFF;
		int diaP = rawData[3] & 0xFF;
		int pulse = rawData[4] & 0xFF;

		// The range check runs before any field is written, so a rejected reading returns null
		// without changing the passed record.
		if (sysP < 20 || sysP > 300 || diaP < 20 || diaP > 300 || pulse < 40 || pulse > 200)
		{
			Log.e(TAG, "BPM 不再範圍內 sys " + sysP + " dia " + diaP + " pulse " + pulse);
			return null;
		}


		// Falls back to today's date if formatMeasuredAt has not run on this record; seconds and
		// milliseconds are kept from whichever source supplies the date.
		Calendar cal = new GregorianCalendar();
		if (ddcRecord.getMeasuredAt() != null)
			cal.setTime(ddcRecord.getMeasuredAt());
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		ddcRecord.setMeasuredAtBpm(cal.getTime());
		ddcRecord.setIpd(ipd == 1);
		ddcRecord.setSysP(sysP);
		ddcRecord.setDiaP(diaP);
		ddcRecord.setPulse(pulse);

		return ddcRecord;
	}


	public static DdcRecord formatTmm(DdcRecord ddcRecord, byte[] rawData)
	{
		Log.i(TAG, "@ formatTmm " + Helper.getHexStr(rawData));
		if (rawData == null || rawData.length != 5 || (rawData[0] & 0xFF) == 0xFF)
			return null;

		if (ddcRecord == null)
			ddcRecord = new DdcRecord();

		int hour = rawData[0] & 0xFF;
		int min = rawData[1] & 0xFF;
		int unit = rawData[2] & 0x1;

		// Two bytes give a value scaled by ten: the whole part times ten plus the tenths digit.
		// Example: 36 and 5 give 365, which passes the range check and is stored as 36.5.
		int temperature = (rawData[3] & 0xFF) * 10 + (rawData[4] & 0xFF);

		if (temperature < 322 || temperature > 433)
		{
			Log.e(TAG, "TMM 不再範圍內 temperature " + temperature);
			return null;
		}


		Calendar cal = new GregorianCalendar();
		if (ddcRecord.getMeasuredAt() != null)
			cal.setTime(ddcRecord.getMeasuredAt());
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		ddcRecord.setMeasuredAtTmm(cal.getTime());
		ddcRecord.setTemp(temperature / 10.0f);
		return ddcRecord;
	}

	public static DdcRecord formatBmi(DdcRecord ddcRecord, byte[] rawData)
	{
		Log.i(TAG, "@ formatBmi " + Helper.getHexStr(rawData));
		if (rawData == null || rawData.length != 5 || (rawData[0] & 0xFF) == 0xFF)
			return null;

		if (ddcRecord == null)
			ddcRecord = new DdcRecord();

		int hour = rawData[0] & 0xFF;
		int min = rawData[1] & 0xFF;
		int unit = rawData[2] & 0x1;

		// Uses the same tenths encoding as formatTmm: 65 and 3 give 653, stored as 65.3.
		int weight = (rawData[3] & 0xFF) * 10 + (rawData[4] & 0xFF);

		if (weight < 0 || weight > 1800)
		{
			Log.e(TAG, "BMI 不再範圍內 temperature " + weight);
			return null;
		}


		Calendar cal = new GregorianCalendar();
		if (ddcRecord.getMeasuredAt() != null)
			cal.setTime(ddcRecord.getMeasuredAt());
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		ddcRecord.setMeasuredAtBmi(cal.getTime());
		ddcRecord.setWeight(weight / 10.0f);
		return ddcRecord;
	}

	public static DdcRecord formatGlu(DdcRecord ddcRecord, byte[] rawData)
	{
		Log.i(TAG, "@ formatGlu " + Helper.getHexStr(rawData));
		if (rawData == null || rawData.length != 5 || (rawData[0] & 0xFF) == 0xFF)
			return null;

		if (ddcRecord == null)
			ddcRecord = new DdcRecord();

		int hour = rawData[0] & 0xFF;
		int min = rawData[1] & 0xFF;
		int acpc = rawData[2] & 0x01;

		// A big-endian 16-bit value: 0x00 0x78 gives 120, which is accepted within 20 to 600.
		int glucose = ((rawData[3] & 0xFF) << 8) + (rawData[4] & 0xFF);

		if (glucose < 20 || glucose > 600)
		{
			Log.e(TAG, "GLU 不再範圍內 glu " + glucose);
			return null;
		}


		Calendar cal = new GregorianCalendar();
		if (ddcRecord.getMeasuredAt() != null)
			cal.setTime(ddcRecord.getMeasuredAt());
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		ddcRecord.setMeasuredAtGlu(cal.getTime());
		// Stored as 1 or 2: the low bit of byte 2, plus one.
		ddcRecord.setAcpc(acpc + 1);
		ddcRecord.setGlucose(glucose);
		return ddcRecord;
	}


	/**
	 * Replaces the whole BPM group and its time in one call; passing nulls leaves those fields
	 * null.
	 */
	public void setBpm(Date measuredAtBpm, Integer sysP, Integer diaP, Integer pulse, Boolean ipd)
	{
		this.measuredAtBpm = measuredAtBpm;
		this.sysP = sysP;
		this.diaP = diaP;
		this.pulse = pulse;
		this.ipd = ipd;
	}

	public void setTmm(Date measuredAtTmm, Float temp)
	{
		this.measuredAtTmm = measuredAtTmm;
		this.temp = temp;
	}

	public void setBmi(Date measuredAtBmi, Float weight)
	{
		this.measuredAtBmi = measuredAtBmi;
		this.weight = weight;
	}

	public void setGlu(Date measuredAtGlu, Integer glucose, Integer acpc)
	{
		this.measuredAtGlu = measuredAtGlu;
		this.glucose = glucose;
		this.acpc = acpc;
	}


	//===================================================
	//
	//  Property Getters
	//
	//===================================================

	public Long getId()
	{
		return id;
	}

	public Long getCardId()
	{
		return cardId;
	}

	public Integer getCardType()
	{
		return cardType;
	}

	public Date getMeasuredAt()
	{
		return measuredAt;
	}

	public Date getMeasuredAtBpm()
	{
		return measuredAtBpm;
	}

	public Integer getSysP()
	{
		return sysP;
	}

	public Integer getDiaP()
	{
		return diaP;
	}

	public Integer getPulse()
	{
		return pulse;
	}

	public Boolean getIpd()
	{
		return ipd;
	}

	public Date getMeasuredAtTmm()
	{
		return measuredAtTmm;
	}

	public Float getTemp()
	{
		return temp;
	}

	public Date getMeasuredAtBmi()
	{
		return measuredAtBmi;
	}

	public Float getWeight()
	{
		return weight;
	}

	public Date getMeasuredAtGlu()
	{
		return measuredAtGlu;
	}

	public Integer getGlucose()
	{
		return glucose;
	}

	public Integer getAcpc()
	{
		return acpc;
	}

	public String getDccSn()
	{
		return dccSn;
	}

	public void setDccSn(String dccSn)
	{
		this.dccSn = dccSn;
	}

	//===================================================
	//
	//  Property Setters
	//
	//===================================================

	public void setId(Long id)
	{
		this.id = id;
	}

	public void setCardId(Long cardId)
	{
		this.cardId = cardId;
	}

	public void setCardType(Integer cardType)
	{
		this.cardType = cardType;
	}

	public void setMeasuredAt(Date measuredAt)
	{
		this.measuredAt = measuredAt;
	}

	public void setMeasuredAtBpm(Date measuredAtBpm)
	{
		this.measuredAtBpm = measuredAtBpm;
	}

	public void setSysP(Integer sysP)
	{
		this.sysP = sysP;
	}

	public void setDiaP(Integer diaP)
	{
		this.diaP = diaP;
	}

	public void setPulse(Integer pulse)
	{
		this.pulse = pulse;
	}

	public void setIpd(Boolean ipd)
	{
		this.ipd = ipd;
	}

	public void setMeasuredAtTmm(Date measuredAtTmm)
	{
		this.measuredAtTmm = measuredAtTmm;
	}

	public void setTemp(Float temp)
	{
		this.temp = temp;
	}

	public void setMeasuredAtBmi(Date measuredAtBmi)
	{
		this.measuredAtBmi = measuredAtBmi;
	}

	public void setWeight(Float weight)
	{
		this.weight = weight;
	}

	public void setMeasuredAtGlu(Date measuredAtGlu)
	{
		this.measuredAtGlu = measuredAtGlu;
	}

	public void setGlucose(Integer glucose)
	{
		this.glucose = glucose;
	}

	public void setAcpc(Integer acpc)
	{
		this.acpc = acpc;
	}

	/**
	 * Each measurement group starts on a new line in the output.
	 */
	@Override
	public String toString()
	{
		return "DdcRecord{" +
				"id=" + id +
				", cardId=" + cardId +
				", cardType=" + cardType +
				", dccSn='" + dccSn + '\'' +
				", measuredAt=" + measuredAt +
				", \nmeasuredAtBpm=" + measuredAtBpm +
				", sysP=" + sysP +
				", diaP=" + diaP +
				", pulse=" + pulse +
				", ipd=" + ipd +
				", \nmeasuredAtTmm=" + measuredAtTmm +
				", temp=" + temp +
				", \nmeasuredAtBmi=" + measuredAtBmi +
				", weight=" + weight +
				", \nmeasuredAtGlu=" + measuredAtGlu +
				", glucose=" + glucose +
				", acpc=" + acpc +
				'}';
	}
}
