package evvavik.data.fromat;

import java.util.Date;

/**
 * A KE thermometer record, in the family layout of KdFormat and KiFormat:
 *
 * <pre>
 * status[0] header 0x00
 * status[1] year - 2000, status[2] month (1-12), status[3] day, status[4] hour, status[5] minute
 * status[6] type (KeRef.MODE ordinal) in the low nibble
 * status[7] status[8] temperature, tenths of a degree C, big-endian: 0x01 0x6D = 365
 * </pre>
 * A date with any byte 0xFF or out of range is not valid; the reading is then saved at the
 * current time.
 */
public class TptFormat {
	private boolean validedDate;
	private Date date = new Date();
	private int type;
	private int temperature;

	public TptFormat(byte[] status) {
		int[] buf = new int[status.length];
		for (int i = 0; i < status.length; i++) {
			buf[i] = status[i] & 0xff;
		}
		validedDate = buf[1] != 0xFF && buf[2] >= 1 && buf[2] <= 12 && buf[3] >= 1 && buf[3] <= 31
				&& buf[4] < 24 && buf[5] < 60;
		if (validedDate) {
			Date d = new Date();
			d.setDate(1);
			d.setYear(buf[1] + 100);
			d.setMonth(buf[2] - 1);
			d.setDate(buf[3]);
			d.setHours(buf[4]);
			d.setMinutes(buf[5]);
			d.setSeconds(0);
			date = d;
		}
		type = buf[6] & 0x0F;
		temperature = buf[7] * 256 + buf[8];
	}

	public boolean isValidedDate() {
		return validedDate;
	}

	public Date getDate() {
		return date;
	}

	public int getType() {
		return type;
	}

	/** Tenths of a degree C. */
	public int getTemperature() {
		return temperature;
	}
}
