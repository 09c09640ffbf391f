package evvavik.data.fromat;

import java.util.Date;

/**
 * Decodes a blood-pressure record of the KP memory: two blocks after a header byte.
 *
 * <pre>
 * status[0] header: 0x00 (status of an NFC read), 0x02 (opcode echoed by an I2C read over BLE)
 * status[1] year - 2000
 * status[2] month (1-12)
 * status[3] day
 * status[4] hour
 * status[5] bit 7 IPD, bits 0-6 minute
 * status[6] systolic (below 46 it is read as past 255, as in the realtime result)
 * status[7] diastolic
 * status[8] pulse
 * </pre>
 * A record whose three values are all 0x00 or all 0xFF is an empty slot. The record holds no
 * temperature, so getTemperature stays 0 (SaveResult treats 31 or below as none).
 */
public class KpFromat {
	private boolean isValided;
	private Date date = new Date();
	private int systolic;
	private int diastolic;
	private int pulse;
	private int temperature;
	private boolean IPD;

	public KpFromat(byte[] status) {
		this(status, 0x00);
	}

	public KpFromat(byte[] buf, boolean ble) {
		this(buf, 0x02);
	}

	private KpFromat(byte[] data, int header) {
		int[] buf = new int[data.length];
		for (int i = 0; i < data.length; i++) {
			buf[i] = data[i] & 0xff;
		}
		if (buf.length < 9 || buf[0] != header) {
			isValided = false;
			return;
		}
		boolean empty = (buf[6] == buf[7]) && (buf[7] == buf[8]) && ((buf[8] == 0x00) || (buf[8] == 0xFF));
		isValided = !empty && buf[2] >= 1 && buf[2] <= 12 && buf[3] >= 1 && buf[3] <= 31
				&& buf[4] < 24 && (buf[5] & 0x7F) < 60;

		Date d = new Date();
		d.setDate(1);
		d.setYear(buf[1] + 100);
		d.setMonth(buf[2] - 1);
		d.setDate(buf[3]);
		d.setHours(buf[4]);
		d.setMinutes(buf[5] & 0x7F);
		d.setSeconds(0);
		date = d;
		IPD = (buf[5] & 0x80) == 0x80;
		systolic = buf[6] < 46 ? buf[6] + 256 : buf[6];
		diastolic = buf[7];
		pulse = buf[8];
	}

	public boolean isValided() {
		return isValided;
	}

	public Date getDate() {
		return date;
	}

	public int getSystolic() {
		return systolic;
	}

	public int getDiastolic() {
		return diastolic;
	}

	public int getPulse() {
		return pulse;
	}

	public int getTemperature() {
		return temperature;
	}

	public boolean isIPD() {
		return IPD;
	}
}
