package evvavik.data.fromat;

import evvavik.ki.KiFunc;

/**
 * One 8-byte record of the KI-8186 memory (read from block 64 on, the status byte already
 * taken off), the KiFormat record without its header:
 *
 * <pre>
 * cmds[0] year - 2000, cmds[1] month (1-12), cmds[2] day, cmds[3] hour, cmds[4] minute
 * cmds[5] type in the low nibble: 0 forehead, 2 ear
 * cmds[6] cmds[7] temperature, hundredths of a degree C, big-endian: 0x0E 0x42 = 3650
 * </pre>
 * An erased slot (0xFF) or an impossible date is not valid.
 */
public class Ki8186Format {
	private boolean vailed;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	private int type;
	private int temperature;

	public Ki8186Format(byte[] cmds) {
		int[] buf = new int[cmds.length];
		for (int i = 0; i < cmds.length; i++)
			buf[i] = cmds[i] & 0xff;
		year = buf[0];
		month = buf[1];
		day = buf[2];
		hour = buf[3];
		minute = buf[4];
		type = buf[5] & 0x0F;
		temperature = buf[6] * 256 + buf[7];
		vailed = year != 0xFF && month >= 1 && month <= 12 && day >= 1 && day <= 31 && hour < 24 && minute < 60
				&& temperature != 0xFFFF && temperature != 0;
	}

	public boolean isVailed() {
		return vailed;
	}

	/** Two-digit year. */
	public int getYear() {
		return year;
	}

	/** Zero-based month, as Date.setMonth takes it. */
	public int getMonth() {
		return month - 1;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getType() {
		return type;
	}

	/** Tenths of a degree C, rounded: 3656 gives 366. */
	public int getTemperatureC() {
		return (temperature + 5) / 10;
	}

	/** Tenths of a degree F. */
	public int getTemperatureF() {
		return KiFunc.TempC2F(getTemperatureC());
	}
}
