package evvavik.com.cloud;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import evvavik.com.gson.UploadAllDataReq;
import evvavik.com.gson.UploadAllDataRes;
import evvavik.com.gson.UploadUserInfoReq;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The health cloud: POST users/_v1 finds (or makes) the user and answers {"data":"<JWT>"}, whose
 * payload holds the user's "id"; POST users/{id}/data with the JWT as Bearer token stores
 * measurements. The address comes from the "url_perfix" setting, else the system property
 * evvavik.cloud.url, else the given one; the client id from the "client_id" setting.
 */
public class ConnectServer {
    private static final String TAG = "ConnectServer";
    static final String DEFAULT_URL = System.getProperty("evvavik.cloud.url", "https://health-api.vendor.example");

    private static String urlPrefix = DEFAULT_URL;
    private static String clientId = "";

    public static void init(Context context) {
        urlPrefix = SharedPrefsUtil.getValue(context, SharedPrefsUtil.URL, DEFAULT_URL);
        clientId = SharedPrefsUtil.getValue(context, SharedPrefsUtil.CID, "");
    }

    public static String getClientId() {
        return clientId;
    }

    /**
     * Returns the server's reply as it came ({"data":"<JWT>"}), or null on any failure.
     */
    public static String getId(UploadUserInfoReq info) {
        return request("POST", urlPrefix + "/users/_v1", info.toJSON(), null);
    }

    /**
     * Returns the parsed reply, or null on any failure.
     */
    public static UploadAllDataRes uploadAllData(String token, String id, UploadAllDataReq request) {
        String reply = request("POST", urlPrefix + "/users/" + id + "/data", request.toJSON(), "Bearer " + token);
        return reply == null ? null : UploadAllDataRes.fromJSON(reply);
    }

    /**
     * Reads back what was uploaded for a user id ({"data":[...]}), authorised by id and password.
     */
    static String downloadAllData(String id, String password) {
        String basic = Base64.encodeToString((id + ":" + password).getBytes(), Base64.NO_WRAP);
        return request("GET", urlPrefix + "/users/" + id + "/data", null, "Basic " + basic);
    }

    /** Uploads KP history rows for the user in userInfo (name, ROCId, birthday, gender). */
    public static UploadAllDataRes uploadBpmData(ArrayList<HistoryData> rows, HashMap<String, String> userInfo) {
        UploadAllDataReq req = new UploadAllDataReq();
        for (HistoryData row : rows) {
            req.getData().add(new UploadAllDataReq.Bpm("", isoTime(row.getValue(4)), clientId,
                    Integer.valueOf(row.getValue(0).trim()), Integer.valueOf(row.getValue(1).trim()),
                    Integer.valueOf(row.getValue(2).trim()), "1".equals(row.getValue(3).trim())));
        }
        return upload(req, userInfo);
    }

    /** Uploads thermometer history rows (temperature in degrees) for the user in userInfo. */
    public static UploadAllDataRes uploadThermometerData(ArrayList<HistoryData> rows, HashMap<String, String> userInfo) {
        UploadAllDataReq req = new UploadAllDataReq();
        for (HistoryData row : rows) {
            req.getData().add(new UploadAllDataReq.Tmm("", isoTime(row.getValue(1)), clientId,
                    Float.valueOf(row.getValue(0).trim().replace(',', '.'))));
        }
        return upload(req, userInfo);
    }

    private static UploadAllDataRes upload(UploadAllDataReq req, HashMap<String, String> userInfo) {
        Integer gender = null;
        try {
            gender = Integer.valueOf(userInfo.get("gender"));
        } catch (NumberFormatException e) {
            Log.w(TAG, "gender " + userInfo.get("gender"));
        }
        String reply = getId(new UploadUserInfoReq(null, userInfo.get("name"), userInfo.get("ROCId"),
                userInfo.get("birthday"), gender));
        String id = userIdOf(reply);
        if (id == null) {
            Log.w(TAG, "Can't get UID by " + userInfo.get("ROCId"));
            return null;
        }
        return uploadAllData(tokenOf(reply), id, req);
    }

    /** The "data" field of a users/_v1 reply: the JWT. Null when absent or not JSON. */
    static String tokenOf(String reply) {
        if (reply == null)
            return null;
        try {
            return new JSONObject(reply).optString("data", null);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The "id" in the payload of the reply's JWT, or null. */
    static String userIdOf(String reply) {
        String token = tokenOf(reply);
        if (token == null)
            return null;
        String[] parts = token.split("\\.");
        if (parts.length < 2)
            return null;
        try {
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE), "UTF-8");
            String id = new JSONObject(payload).optString("id", null);
            return id == null || id.isEmpty() ? null : id;
        } catch (IllegalArgumentException | IOException | JSONException e) {
            return null;
        }
    }

    /** A history row's "date time" (the app's date and time formats) in ISO form; now if unreadable. */
    private static String isoTime(String dateTime) {
        Date date = new Date();
        try {
            date = new SimpleDateFormat(ProductRef.DATE_FORMAT + " " + ProductRef.TIME_FORMAT).parse(dateTime);
        } catch (ParseException | NullPointerException e) {
            Log.w(TAG, "date " + dateTime);
        }
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(date);
    }

    /**
     * Sends one request with a JSON body (none when body is null) and returns the reply body on
     * status 200, else null.
     */
    static String request(String method, String address, String body, String authorization) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (authorization != null)
                conn.setRequestProperty("Authorization", authorization);
            if (body != null) {
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                wr.write(body);
                wr.close();
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.i(TAG, method + " " + address + " status:" + status);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; )
                out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, method + " " + address + ": " + e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
