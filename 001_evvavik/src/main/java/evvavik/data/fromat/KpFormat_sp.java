package evvavik.data.fromat;

import java.util.Date;

/**
 * A blood-pressure result sent by a KP through the SPW41004B sensor link (protocol 4): the 15
 * checked values SPW41004B.pollTag returns, laid out as the KD frame of protocol 3 beside it
 * (value bytes first, then year, month with its flag bit, day, hour, minute):
 *
 * <pre>
 * frame[1] systolic (below 46 it is read as past 255)   frame[5] day
 * frame[2] diastolic                                    frame[6] hour
 * frame[3] year - 2000                                  frame[7] minute
 * frame[4] bit 7 IPD, bits 0-6 month (1-12)             frame[8] pulse
 * </pre>
 * Valid only inside the limits DdcRecord.formatBpm applies (20-300 mmHg, pulse 40-200) with
 * systolic above diastolic and a real date.
 */
public class KpFormat_sp {
	private boolean isValided;
	private int systolic;
	private int diastolic;
	private int pulse;
	private boolean IPD;
	private Date date = new Date();

	public KpFormat_sp(int[] frame) {
		if (frame == null || frame.length < 9) {
			isValided = false;
			return;
		}
		int[] buf = new int[frame.length];
		for (int i = 0; i < frame.length; i++)
			buf[i] = frame[i] & 0xff;
		systolic = buf[1] < 46 ? buf[1] + 256 : buf[1];
		diastolic = buf[2];
		pulse = buf[8];
		IPD = (buf[4] & 0x80) == 0x80;
		int month = buf[4] & 0x7F;
		isValided = systolic <= 300 && diastolic >= 20 && systolic > diastolic
				&& pulse >= 40 && pulse <= 200
				&& month >= 1 && month <= 12 && buf[5] >= 1 && buf[5] <= 31 && buf[6] < 24 && buf[7] < 60;
		if (isValided) {
			Date d = new Date();
			d.setDate(1);
			d.setYear(buf[3] + 100);
			d.setMonth(month - 1);
			d.setDate(buf[5]);
			d.setHours(buf[6]);
			d.setMinutes(buf[7]);
			d.setSeconds(0);
			date = d;
		}
	}

	public boolean isValided() {
		return isValided;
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

	public Date getDate() {
		return date;
	}
}
