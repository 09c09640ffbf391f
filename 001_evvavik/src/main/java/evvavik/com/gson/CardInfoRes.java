/*
 * Reads the card-info JSON reply with Gson into a status, a status code and a nested Data object
 * holding the card holder's country, names, gender and height, which the getters then expose.
 */
package evvavik.com.gson;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The card-info reply: {"status":"OK","statusCode":200,"data":{"country":..,"firstName":..,
 * "lastName":..,"gender":1,"height":172.5}}.
 */
public class CardInfoRes {
    private String status;
    private int statusCode;
    private Data data;

    public String getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Data getData() {
        return data;
    }

    /** Null for text that is not a reply of this shape. */
    public static CardInfoRes fromJSON(String json) {
        try {
            // Gson fills the private fields by reflection, so a key missing from the text leaves
            // its field null, or 0 for statusCode.
            return new Gson().fromJson(json, CardInfoRes.class);
        } catch (JsonParseException e) {
            // Malformed text or a value of the wrong type lands here, so callers must check for
            // null.
            return null;
        }
    }

    public static class Data {
        private String country;
        private String firstName;
        private String lastName;
        /**
         * Boxed types let an absent "gender" or "height" stay null instead of reading as 0.
         */
        private Integer gender;
        private Float height;

        public String getCountry() {
            return country;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public Integer getGender() {
            return gender;
        }

        public Float getHeight() {
            return height;
        }
    }
}
