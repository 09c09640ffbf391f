package evvavik.data.fromat;

import java.util.Date;

/**
 * One block of a KD memory record (the record is the two-block KdFormat layout: year, month,
 * day, hour | minute, type, temperature low, temperature high). offset says which block was
 * read: 0 the date half, 1 the half with the reading:
 *
 * <pre>
 * data[0] read status (0x00)
 * data[1] bit 7 without-date flag, bits 0-6 minute
 * data[2] type in the low nibble (KdRef.MODE ordinal)
 * data[3] temperature low byte  } hundredths of a degree C,
 * data[4] temperature high byte } little-endian as in KdFormat: 0x6E 0x0E = 3694
 * </pre>
 * The block holds no day, so the record is dated now. Both temperature bytes 0x00 or 0xFF mean
 * an empty slot; the date half carries no reading and is never valid.
 */
public class Kd168Format {
	private boolean isValided;
	private int type;
	private int temperature_c;
	private Date date = new Date();

	public Kd168Format(byte[] data, int offset) {
		int[] buf = new int[data.length];
		for (int i = 0; i < data.length; i++) {
			buf[i] = data[i] & 0xff;
		}
		if (offset != 1 || buf.length < 5 || buf[0] != 0x00) {
			isValided = false;
			return;
		}
		isValided = !((buf[3] == buf[4]) && ((buf[4] == 0x00) || (buf[4] == 0xFF)));
		type = buf[2] & 0x0F;
		temperature_c = buf[4] * 256 + buf[3];
	}

	public boolean isValided() {
		return isValided;
	}

	public Date getDate() {
		return date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** Hundredths of a degree C. */
	public int getTemperature_c() {
		return temperature_c;
	}

	/** Hundredths of a degree F: 3700 gives 9860. */
	public int getTemperature_f() {
		return temperature_c * 9 / 5 + 3200;
	}
}
