package evvavik.com.gson;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Body of an upload (POST users/{id}/data): {"data":[...]} with one entry per measurement. Each
 * entry names its kind in "type" (bpm, tmm, bmi, glu); null fields are left out.
 */
public class UploadAllDataReq {
    private ArrayList<Item> data = new ArrayList<>();

    public ArrayList<Item> getData() {
        return data;
    }

    public String toJSON() {
        return new Gson().toJson(this);
    }

    public static class Item {
        protected String type;
        protected String dccSn;
        protected String measuredAt;
        protected String clientId;

        protected Item(String type, String dccSn, String measuredAt, String clientId) {
            this.type = type;
            this.dccSn = dccSn;
            this.measuredAt = measuredAt;
            this.clientId = clientId;
        }
    }

    /** Blood pressure in mmHg, pulse per minute, ipd = irregular pulse detected. */
    public static class Bpm extends Item {
        private Integer sysP;
        private Integer diaP;
        private Integer pulse;
        private Boolean ipd;

        public Bpm(String dccSn, String measuredAt, String clientId, Integer sysP, Integer diaP, Integer pulse, Boolean ipd) {
            super("bpm", dccSn, measuredAt, clientId);
            this.sysP = sysP;
            this.diaP = diaP;
            this.pulse = pulse;
            this.ipd = ipd;
        }
    }

    /** Body temperature in degrees Celsius. */
    public static class Tmm extends Item {
        private Float temp;

        public Tmm(String dccSn, String measuredAt, String clientId, Float temp) {
            super("tmm", dccSn, measuredAt, clientId);
            this.temp = temp;
        }
    }

    /** Weight in kg; the body-composition values are optional. */
    public static class Bmi extends Item {
        private Float weight;
        private Float height;
        private Float bmi;
        private Float fat;
        private Float visfat;
        private Float muscle;
        private Float bone;
        private Float water;

        public Bmi(String dccSn, String measuredAt, String clientId, Float weight, Float height, Float bmi,
                   Float fat, Float visfat, Float muscle, Float bone, Float water) {
            super("bmi", dccSn, measuredAt, clientId);
            this.weight = weight;
            this.height = height;
            this.bmi = bmi;
            this.fat = fat;
            this.visfat = visfat;
            this.muscle = muscle;
            this.bone = bone;
            this.water = water;
        }
    }

    /** Blood glucose; acpc tells before or after a meal. */
    public static class Glu extends Item {
        private Integer glucose;
        private Integer acpc;

        public Glu(String dccSn, String measuredAt, String clientId, Integer glucose, Integer acpc) {
            super("glu", dccSn, measuredAt, clientId);
            this.glucose = glucose;
            this.acpc = acpc;
        }
    }
}
