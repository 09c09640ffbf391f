/*
 * Decodes a nine-byte record into a minute-precision timestamp, the value of byte 6 and a
 * big-endian value from bytes 7 and 8. The one-argument constructor requires header 0x00 and the
 * two-argument one requires 0x02; apart from that, both run the same steps.
 */
package evvavik.data.fromat;

import java.util.Date;

public class KgFormat {
	private boolean isValided;

	private Date date = new Date();
	private int ACPC;
	private int CLUCOSE;

	public KgFormat(byte[] status) {
		isValided = false;

		int[] buf = new int[status.length];
		for (int i = 0; i < status.length; i++) {
			buf[i] = status[i] & 0xff;
		}
		if ((buf[7] == buf[8]) && ((buf[8] == 0x00) || (buf[8] == 0xFF)) || buf[0] != 0x00) {
			setValided(false);
		} else {
			setValided(true);
		}
		Date d = new Date();
		d.setDate(1);
		d.setYear(buf[1] + 100);
		d.setMonth(buf[2] - 1);
		d.setDate(buf[3]);
		d.setHours(buf[4]);
		d.setMinutes(buf[5] & 0x7F);
		setDate(d);
		// Validity is decided before setACPC runs, because setACPC can only clear it. A byte 6
		// above 1 therefore marks the record invalid whatever the check above found.
		setACPC(buf[6]);
		setCLUCOSE(buf);
	}

	public KgFormat(byte[] buf, boolean unit) {
		isValided = false;

		int[] status = new int[buf.length];
		for (int i = 0; i < buf.length; i++) {
			status[i] = buf[i] & 0xff;
		}
		if ((status[7] == status[8]) && ((status[8] == 0x00) || (status[8] == 0xFF)) || status[0] != 0x02) {
			setValided(false);
		} else {
			setValided(true);
		}
		Date d = new Date();
		d.setDate(1);
		d.setYear(status[1] + 100);
		d.setMonth(status[2] -1 );
		d.setDate(status[3]);
		d.setHours(status[4]);
		d.setMinutes(status[5] & 0x7F);
		setDate(d);
		setACPC(status[6]);
		setCLUCOSE(status);
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isValided() {
		return isValided;
	}

	public void setValided(boolean isValided) {
		this.isValided = isValided;
	}

	public int getACPC() {
		return ACPC;
	}

	public void setACPC(int aCPC) {
		ACPC = aCPC;
		if (ACPC > 1) {
			setValided(false);
		}
	}

	public int getCLUCOSE() {
		return CLUCOSE;
	}

	public void setCLUCOSE(int[] buf) {
		// Byte 7 is the high byte, so 0x00, 0x78 gives 120.
		CLUCOSE = buf[7] * 256 + buf[8];
	}
}
