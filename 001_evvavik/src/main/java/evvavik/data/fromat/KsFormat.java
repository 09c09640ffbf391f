package evvavik.data.fromat;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A body-scale record in the family layout of KdFormat and KgFormat:
 *
 * <pre>
 * status[0] header 0x00
 * status[1] year - 2000, status[2] month (1-12), status[3] day, status[4] hour, status[5] minute
 * status[7] status[8] weight in tenths of a kg, big-endian: 0x02 0x9A = 66.6 kg
 * </pre>
 * An erased weight (0xFFFF) reads as -1, which SaveResult does not store.
 */
public class KsFormat {
	private long measuredAt;
	private int weight;

	public KsFormat(byte[] status) {
		int[] buf = new int[status.length];
		for (int i = 0; i < status.length; i++)
			buf[i] = status[i] & 0xff;
		measuredAt = new GregorianCalendar(2000 + buf[1], buf[2] - 1, buf[3], buf[4], buf[5]).getTimeInMillis();
		weight = buf[7] * 256 + buf[8];
		if (weight == 0xFFFF)
			weight = -1;
	}

	public String getDateTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(measuredAt);
	}

	/** Tenths of a kg. */
	public int getWeight() {
		return weight;
	}
}
