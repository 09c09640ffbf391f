package evvavik.momisure;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A pairing on the push service: this device's id and secret, used as Basic credentials when
 * sending notifications. Source is the device that asked to pair.
 */
public class PushPair {
    private String id;
    private String secret;

    public String getId() {
        return id;
    }

    public String getSecret() {
        return secret;
    }

    /** Null for text that is not a pairing. */
    public static PushPair fromJSON(String json) {
        try {
            return new Gson().fromJson(json, PushPair.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static class Source {
        private String name;

        public String getName() {
            return name;
        }

        /** Null for text that is not a device. */
        public static Source fromJSON(String json) {
            try {
                return new Gson().fromJson(json, Source.class);
            } catch (JsonParseException e) {
                return null;
            }
        }
    }
}
