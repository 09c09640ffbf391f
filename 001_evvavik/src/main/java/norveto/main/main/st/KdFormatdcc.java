package norveto.main.main.st;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A KD thermometer record of a DCC unit: two blocks after the read status byte.
 *
 * <pre>
 * raw[0] read status (0x00)
 * raw[1] year - 2000
 * raw[2] month (1-12)
 * raw[3] day
 * raw[4] hour
 * raw[5] bit 7 without-date flag, bits 0-6 minute
 * raw[6] type in the low nibble
 * raw[7] temperature low byte  } hundredths of a degree C,
 * raw[8] temperature high byte } little-endian: 0x6E 0x0E = 3694
 * </pre>
 * Both temperature bytes 0x00 or 0xFF mean an empty slot. A record without date (flag set or a
 * date byte 0xFF) is dated now.
 */
public class KdFormatdcc implements Serializable {
    private boolean isValided;
    private int type;
    private int temperature;
    private Date date;

    public KdFormatdcc(byte[] raw) {
        if (raw == null || raw.length < 9 || raw[0] != 0x00) {
            isValided = false;
            return;
        }
        int[] buf = new int[raw.length];
        for (int i = 0; i < raw.length; i++)
            buf[i] = raw[i] & 0xff;

        isValided = !(buf[7] == buf[8] && (buf[8] == 0x00 || buf[8] == 0xFF));
        type = buf[6] & 0x0F;
        temperature = buf[8] * 256 + buf[7];
        if ((buf[5] & 0x80) == 0 && buf[1] != 0xFF && buf[2] != 0xFF && buf[3] != 0xFF && buf[4] != 0xFF)
            date = new GregorianCalendar(2000 + buf[1], buf[2] - 1, buf[3], buf[4], buf[5] & 0x7F).getTime();
        else
            date = new Date();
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

    /** Hundredths of a degree C. */
    public int getTemperature() {
        return temperature;
    }
}
