package evvavik.com.cloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import evvavik.com.gson.CardInfoRes;
import evvavik.com.gson.UploadAllDataReq;
import evvavik.com.gson.UploadAllDataRes;
import evvavik.com.mainpage.APP;

/**
 * The health-card cloud at APP.HOSPITAL_URL (which the DCC version picks; the system property
 * evvavik.hospital.url overrides it). Same user and upload calls as ConnectServer, keyed by card
 * number, plus the card holder's profile.
 */
public class GlobalConnectServer {

    private static String base() {
        return System.getProperty("evvavik.hospital.url", APP.HOSPITAL_URL);
    }

    /**
     * Returns the reply as it came ({"data":"<JWT>"}), or null on any failure.
     */
    public static String getId(String cardId, Integer gender, Integer height, String birthday) {
        JSONObject body = new JSONObject();
        try {
            body.put("cardId", cardId);
            body.put("gender", gender);
            body.put("height", height);
            body.put("birthday", birthday);
        } catch (JSONException e) {
            return null;
        }
        return ConnectServer.request("POST", base() + "/users/_v1", body.toString(), null);
    }

    public static UploadAllDataRes uploadAllData(String token, String id, UploadAllDataReq request) {
        String reply = ConnectServer.request("POST", base() + "/users/" + id + "/data", request.toJSON(), "Bearer " + token);
        return reply == null ? null : UploadAllDataRes.fromJSON(reply);
    }

    /**
     * GETs cards/{cardNumber}?birthday=...; null on any failure.
     */
    public static CardInfoRes getCardInfo(String cardNumber, String birthday) {
        try {
            String reply = ConnectServer.request("GET", base() + "/cards/" + URLEncoder.encode(cardNumber, "UTF-8")
                    + "?birthday=" + URLEncoder.encode(birthday, "UTF-8"), null, null);
            return reply == null ? null : CardInfoRes.fromJSON(reply);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
