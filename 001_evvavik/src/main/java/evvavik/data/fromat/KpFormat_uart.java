package evvavik.data.fromat;

import java.util.Date;

/**
 * One KP memory record read over the BLE UART: an 11-byte frame as BLE4UartTask's
 * ReadDataByUart returns it (header 45 at [0], 65 at [6], all bytes summing to 0 mod 256).
 *
 * <pre>
 * frame[1] year - 2000, frame[2] month (1-12), frame[3] day, frame[4] hour
 * frame[5] bit 7 IPD, bits 0-6 minute
 * frame[7] systolic (below 46 it is read as past 255), frame[8] diastolic, frame[9] pulse
 * frame[10] checksum
 * </pre>
 * The frame has no seconds: the caller's second keeps records of one minute apart. It has no
 * temperature either, so isHaveTemp is false.
 */
public class KpFormat_uart {
	static final int LENGTH = 11;
	static final int HEADER = 45;
	static final int MARK = 65;

	private boolean isValided;
	private Date date = new Date();
	private int systolic;
	private int diastolic;
	private int pulse;
	private boolean IPD;
	private int temperature;
	private boolean haveTemp;

	/** True for a whole frame with its header, mark and checksum. */
	static boolean isFrame(byte[] frame) {
		if (frame == null || frame.length != LENGTH || frame[0] != HEADER || frame[6] != MARK)
			return false;
		int sum = 0;
		for (byte b : frame)
			sum += b & 0xFF;
		return (sum & 0xFF) == 0;
	}

	public KpFormat_uart(byte[] frame, int second) {
		if (!isFrame(frame)) {
			isValided = false;
			return;
		}
		int[] buf = new int[frame.length];
		for (int i = 0; i < frame.length; i++)
			buf[i] = frame[i] & 0xff;
		IPD = (buf[5] & 0x80) == 0x80;
		systolic = buf[7] < 46 ? buf[7] + 256 : buf[7];
		diastolic = buf[8];
		pulse = buf[9];
		int minute = buf[5] & 0x7F;
		isValided = buf[2] >= 1 && buf[2] <= 12 && buf[3] >= 1 && buf[3] <= 31 && buf[4] < 24 && minute < 60
				&& !(buf[7] == buf[8] && buf[8] == buf[9] && (buf[9] == 0x00 || buf[9] == 0xFF));
		Date d = new Date();
		d.setDate(1);
		d.setYear(buf[1] + 100);
		d.setMonth(buf[2] - 1);
		d.setDate(buf[3]);
		d.setHours(buf[4]);
		d.setMinutes(minute);
		d.setSeconds(second);
		date = d;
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

	public boolean isIPD() {
		return IPD;
	}

	public int getTemperature() {
		return temperature;
	}

	public boolean isHaveTemp() {
		return haveTemp;
	}
}
