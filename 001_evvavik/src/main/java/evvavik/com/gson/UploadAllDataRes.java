package evvavik.com.gson;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

/**
 * The cloud's answer to an upload: {"data":[{"status":"OK"}, ...]}, one result per uploaded
 * measurement in request order. The push service's answers are read with it as well; they carry
 * no list, so getData() is null for them.
 */
public class UploadAllDataRes {
    private ArrayList<Result> data;

    public ArrayList<Result> getData() {
        return data;
    }

    /**
     * Returns null for text that is not JSON or whose "data" is not a list of results.
     */
    public static UploadAllDataRes fromJSON(String json) {
        try {
            return new Gson().fromJson(json, UploadAllDataRes.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static class Result {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
