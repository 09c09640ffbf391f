package norveto.main.main.st;

import java.io.Serializable;
import java.util.Date;

import evvavik.data.fromat.KpFromat;

/**
 * A blood pressure record of a DCC unit's KP memory, in the KP memory layout that
 * evvavik.data.fromat.KpFromat decodes (read status, year - 2000, month, day, hour, IPD | minute,
 * systolic, diastolic, pulse), kept as values so that it can travel in a broadcast.
 */
public class KpFormat implements Serializable {
    private final boolean isValided;
    private final Date date;
    private final int systolic;
    private final int diastolic;
    private final int pulse;
    private final boolean IPD;

    public KpFormat(byte[] raw) {
        KpFromat kp = new KpFromat(raw);
        isValided = kp.isValided();
        date = isValided ? kp.getDate() : null;
        systolic = kp.getSystolic();
        diastolic = kp.getDiastolic();
        pulse = kp.getPulse();
        IPD = kp.isIPD();
    }

    public boolean isValided() {
        return isValided;
    }

    /** When it was measured; null for an empty or broken record. */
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
}
