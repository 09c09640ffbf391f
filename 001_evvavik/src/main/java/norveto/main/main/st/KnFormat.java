package norveto.main.main.st;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A breath rate record of a DCC unit's KN memory: two blocks after the read status byte.
 *
 * <pre>
 * raw[0] read status (0x00)
 * raw[1] year - 2000
 * raw[2] month (1-12)
 * raw[3] day
 * raw[4] hour
 * raw[5] minute
 * raw[6] breaths per minute
 * raw[7], raw[8] unused
 * </pre>
 * A rate of 0x00 or 0xFF is an empty slot; getDate() is null then.
 */
public class KnFormat implements Serializable {
    private boolean isValided;
    private int rr;
    private Date date;

    public KnFormat(byte[] raw) {
        if (raw == null || raw.length < 7 || raw[0] != 0x00) {
            isValided = false;
            return;
        }
        int[] buf = new int[raw.length];
        for (int i = 0; i < raw.length; i++)
            buf[i] = raw[i] & 0xff;

        rr = buf[6];
        isValided = rr != 0x00 && rr != 0xFF;
        if (!isValided)
            return;
        if (buf[1] != 0xFF && buf[2] != 0xFF && buf[3] != 0xFF && buf[4] != 0xFF && buf[5] != 0xFF)
            date = new GregorianCalendar(2000 + buf[1], buf[2] - 1, buf[3], buf[4], buf[5]).getTime();
        else
            date = new Date();
    }

    public boolean isValided() {
        return isValided;
    }

    public Date getDate() {
        return date;
    }

    /** Breaths per minute. */
    public int getrr() {
        return rr;
    }
}
