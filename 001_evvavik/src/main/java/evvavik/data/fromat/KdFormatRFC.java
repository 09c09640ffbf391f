package evvavik.data.fromat;

import android.content.Context;

import java.util.Date;

import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ki.KiFunc;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * A reading of an RFC thermometer (KD-3000 series, chip 0x83) made of the answers to its READT
 * command, ten samples. Each sample as the tag answers it:
 *
 * <pre>
 * [0] [1] temperature, tenths of a degree C, signed big-endian (ambient readings go below 0)
 * [2] [3] relative humidity, tenths of a percent (the KD-3130 diaper sensor)
 * [4] [5] ISO-DEP status 0x90 0x00 (as the chip's PI answer ends)
 * </pre>
 * The reading is the mean of the samples that end with 0x90 0x00. Its state: ERR with no good
 * sample, L / H below / above the range the CBT settings allow for the mode (32.0-43.9 C for
 * body modes, 0.0-100.0 C otherwise), ALARM when isAlarm says so, else NORMAL. A good reading
 * also becomes ProductRef.Systolic / Diastolic (tenths of C / F), which SaveResult stores.
 */
public class KdFormatRFC {

	public enum MeasurementState {
		NORMAL, ALARM, H, L, ERR
	}

	private static final int SAMPLE_LENGTH = 6;

	private boolean valid = false;
	private MeasurementState measurementState = MeasurementState.ERR;
	private int type;
	private int temperature;
	private int humidity;
	private Date date = new Date();

	/** No reading: not valid, state ERR. */
	public KdFormatRFC() {
	}

	public KdFormatRFC(byte[][] samples, int deviceType) {
		type = deviceType;
		int count = 0;
		long tempSum = 0;
		long humiSum = 0;
		for (byte[] s : samples) {
			if (s == null || s.length < SAMPLE_LENGTH || s[4] != (byte) 0x90 || s[5] != 0x00)
				continue;
			tempSum += (short) (((s[0] & 0xFF) << 8) | (s[1] & 0xFF));
			humiSum += ((s[2] & 0xFF) << 8) | (s[3] & 0xFF);
			count++;
		}
		if (count == 0)
			return;
		valid = true;
		temperature = (int) Math.round((double) tempSum / count);
		humidity = (int) Math.round((double) humiSum / count);

		boolean body = deviceType == KdRef.MODE.AXILLARY.ordinal() || deviceType == KdRef.MODE.FOREHEAD.ordinal();
		int min = body ? 320 : 0;
		int max = body ? 439 : 1000;
		KdRef.MODE mode = deviceType >= 0 && deviceType < KdRef.MODE.values().length ? KdRef.MODE.values()[deviceType] : null;
		if (temperature < min)
			measurementState = MeasurementState.L;
		else if (temperature > max)
			measurementState = MeasurementState.H;
		else if (mode != null && isAlarm(mode, mode == KdRef.MODE.ANIMMAL ? humidity : temperature))
			measurementState = MeasurementState.ALARM;
		else
			measurementState = MeasurementState.NORMAL;

		ProductRef.Systolic = temperature;
		ProductRef.Diastolic = KiFunc.TempC2F(temperature);
	}

	/**
	 * Whether value (tenths of a degree C; tenths of a percent humidity for ANIMMAL) calls for
	 * the alarm, by the CBT reminders: body modes at the "reminder_temperature" setting
	 * (default 37.5 C), LIQUID at "reminder_making" (default 70.0 C), ANIMMAL at a wet diaper
	 * (90.0 %, the top humidity level KdRef draws). A reminder switched off, the RFC alarm
	 * switched off, or any other mode never alarms.
	 */
	public static boolean isAlarm(KdRef.MODE mode, int value) {
		if (!ProductRef.KdRFCAlarmEnable)
			return false;
		Context context = ProductRef.cur_activity;
		switch (mode) {
			case AXILLARY:
			case FOREHEAD:
				return setting(context, "reminder_temperature_checked", true)
						&& value >= setting(context, "reminder_temperature", 375);
			case LIQUID:
				return setting(context, "reminder_making_checked", true)
						&& value >= setting(context, "reminder_making", 700);
			case ANIMMAL:
				return setting(context, "reminder_diaper_checked", true) && value >= 900;
			default:
				return false;
		}
	}

	private static boolean setting(Context context, String key, boolean dft) {
		return context == null ? dft : SharedPrefsUtil.getValue(context, key, dft);
	}

	private static int setting(Context context, String key, int dft) {
		return context == null ? dft : SharedPrefsUtil.getValue(context, key, dft);
	}

	public boolean isValid() {
		return valid;
	}

	/** Spoken when it is a reading to save: NORMAL or ALARM. */
	public boolean isSpeak() {
		return measurementState == MeasurementState.NORMAL || measurementState == MeasurementState.ALARM;
	}

	public MeasurementState getMeasurementState() {
		return measurementState;
	}

	/** KdRef.MODE ordinal of the device. */
	public int getType() {
		return type;
	}

	/** Tenths of a degree C. */
	public int getTemperature() {
		return temperature;
	}

	/** Tenths of a percent. */
	public int getHumidity() {
		return humidity;
	}

	public Date getDate() {
		return date;
	}
}
