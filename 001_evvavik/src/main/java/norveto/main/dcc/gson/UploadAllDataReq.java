package norveto.main.dcc.gson;

/**
 * The bedside screen's upload body: the same wire shape as evvavik.com.gson.UploadAllDataReq,
 * with entries that carry no clientId and a breath-rate entry ("rr") of its own.
 */
public class UploadAllDataReq extends evvavik.com.gson.UploadAllDataReq {

    public static class Bpm extends evvavik.com.gson.UploadAllDataReq.Bpm {
        public Bpm(String dccSn, String measuredAt, Integer sysP, Integer diaP, Integer pulse, Boolean ipd) {
            super(dccSn, measuredAt, null, sysP, diaP, pulse, ipd);
        }
    }

    public static class Tmm extends evvavik.com.gson.UploadAllDataReq.Tmm {
        public Tmm(String dccSn, String measuredAt, Float temp) {
            super(dccSn, measuredAt, null, temp);
        }
    }

    /** Breaths per minute. */
    public static class Rr extends Item {
        private Integer rr;

        public Rr(String dccSn, String measuredAt, Integer rr) {
            super("rr", dccSn, measuredAt, null);
            this.rr = rr;
        }
    }
}
