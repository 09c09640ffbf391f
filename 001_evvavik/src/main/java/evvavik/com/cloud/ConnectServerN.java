/*
 * Static HTTP client for a push-pairing service rooted at apiUrl. Each method opens an
 * HttpURLConnection to one endpoint and, where needed, writes a JSON body. On status 200 it turns
 * the reply's JSON, usually its "data" object, into a PushPair, a PushPair.Source, an
 * UploadAllDataRes or a pairing code. A non-200 status, IOException or JSONException makes every
 * method return null, so callers cannot tell a failed call from an empty answer. ouChick, sendMsg
 * and sendUnNetworkMsg authenticate with Basic credentials built from token and secret, and
 * getConnentDevics, ouChick and sendMsg read or write static fields of SharedPrefsUtil, which is
 * how their outcomes reach other code.
 */
package evvavik.com.cloud;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import evvavik.com.gson.UploadAllDataRes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import evvavik.com.mainpage.ProductRef;
import evvavik.momisure.PushPair;
import evvavik.ou21010518.SharedPrefsUtil;

public class  ConnectServerN {
    /**
     * Base URL for every endpoint, read from the evvavik.push.url system property with a fallback.
     * Paths such as "pushPairs" are appended with no separator, so the value must end in "/".
     * Several methods join it into a String.format pattern before the token is inserted, so a '%'
     * in the base URL would be read as a format specifier.
     */
    private static String apiUrl = System.getProperty("evvavik.push.url", "https://notify.example/");


    /**
     * Fetches the source side of the pair named by token with an unauthenticated GET on
     * pushPairs/{token}/target. The whole body is read and parsed, and its "data" object goes to
     * PushPair.Source.fromJSON; a 200 reply without "data" also yields null.
     */
    public static PushPair.Source getConnentDevics(String token) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(String.format(apiUrl + "pushPairs/%s/target", token));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            int status = connection.getResponseCode();
            if (status == 200) {
                reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                for (String line; (line = reader.readLine()) != null; ) {
                    builder.append(line);
                    // '\r' keeps tokens from adjacent lines apart, and the JSON parser treats it
                    // as whitespace.
                    builder.append('\r');
                }
                reader.close();
                JSONObject json = new JSONObject(builder.toString());
                JSONObject data = json.optJSONObject("data");
                if (data == null)
                    return null;
                return PushPair.Source.fromJSON(data.toString());
            } else {
                Log.i("PushServer", "status:" + status);
                // Set for any non-200 status, not only 404, and nothing in this class resets it.
                SharedPrefsUtil.status404 = true;
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a PATCH to the source side of the pair with the device model and ProductRef.userName
     * as name, then parses the reply's "data" into a PushPair.
     */
    public static PushPair setConnectDevice(String token, String secret, String deviceName) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(String.format(apiUrl + "pushPairs/%s/source", token));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestMethod("PATCH");
            connection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            JSONObject jj = new JSONObject();
            jj.put("model", deviceName);
            jj.put("name", ProductRef.userName);
            writer.write(jj.toString());
            // Closing the writer flushes the body, and getResponseCode then completes the request,
            // so the body must be fully written before that call.
            writer.close();
            int status = connection.getResponseCode();
            if (status == 200) {
                reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                for (String line; (line = reader.readLine()) != null; ) {
                    builder.append(line);
                    builder.append('\r');
                }
                reader.close();
                JSONObject json = new JSONObject(builder.toString());
                JSONObject data = json.optJSONObject("data");
                if (data == null)
                    return null;
                return PushPair.fromJSON(data.toString());
            } else {
                Log.i("PushServer", "status:" + status);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Polls pushPairs/{token}/status with Basic authentication and returns the "data" object as an
     * UploadAllDataRes. It also copies the reply's "msg" into SharedPrefsUtil.T and
     * SharedPrefsUtil.READY for other code to read.
     */
    public static UploadAllDataRes ouChick(String token, String Secret) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        System.out.println("*********0000000 " + token);
        try {
            URL url = new URL(String.format(apiUrl + "pushPairs/%s/status", token));
            connection = (HttpURLConnection) url.openConnection();
            String pw = token + ":" + Secret;
            connection.setRequestMethod("GET");
            //Basic 授權，Base64 編碼帳密@
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                    (pw).getBytes(), Base64.NO_WRAP));
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

            connection.connect();
            int status = connection.getResponseCode();

            if (status == 200) {
                reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));

                // Only the first line of the body is parsed, so the reply must be a single-line
                // JSON object. A missing "data" or "msg" raises a JSONException, and the method
                // then returns null.
                JSONObject json = new JSONObject(reader.readLine());
                //利用json解析(data)@
                JSONObject data = json.getJSONObject("data");
                //data資料獲取@
                UploadAllDataRes jsonpack = UploadAllDataRes.fromJSON(data.toString());
                Log.i("PushServer", "jsonpack: msg: " + data.getString("msg"));
                // T first receives the raw msg, and the branches then adjust it. "OK" turns T into
                // "YES" and clears READY, and "WAIT" keeps T as "WAIT" and sets READY. Any other
                // msg stays in T with READY unchanged.
                SharedPrefsUtil.T = data.getString("msg");

                if (data.getString("msg").equals("OK")) {
                    SharedPrefsUtil.T = "YES";
                    SharedPrefsUtil.READY = false;
                } else if (data.getString("msg").equals("WAIT")) {
                    SharedPrefsUtil.READY = true;
                }
                reader.close();

                return jsonpack;
            } else {
                Log.i("PushServer", "status:" + status);
                // A non-200 reply stores "NO" and clears READY. An exception thrown before msg is
                // read leaves both fields with their previous values.
                SharedPrefsUtil.T = "NO";
                SharedPrefsUtil.READY = false;
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Posts at most one alert to pushNotification with Basic authentication. The message is chosen
     * from SharedPrefsUtil flags, skipping any already recorded in MATPreviousMsg. The whole
     * response object, not a "data" member, becomes the UploadAllDataRes, and null means either
     * that no alert qualified or that the request failed.
     */
    public static UploadAllDataRes sendMsg(String token, String Secret, boolean isDiaper) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(apiUrl + "pushNotification");
            connection = (HttpURLConnection) url.openConnection();

            //set Basic Access authentication
            String pw = token + ":" + Secret;
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((pw).getBytes(), Base64.NO_WRAP));
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setDoOutput(true);
            connection.connect();
            // The Time field is the device's local time as yyyy-MM-dd HH:mm:ss, using the default
            // time zone.
            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = formatter.format(currentTime);
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());

            String msg = null;

            // The diaper alert is sent as a separate notification
            if (SharedPrefsUtil.AFH_ON && !SharedPrefsUtil.MATPreviousMsg[3].equals("You should renew the diaper.") && !isDiaper) {
                // With AFH_ON, a non-diaper call first sends the diaper alert through a nested
                // call on its own connection. That call writes MATPreviousMsg[3], so later calls
                // skip this step until something else changes that slot. The outer call then goes
                // on with its own request, which is already connected.
                sendMsg(token, Secret, true);
            }

            // When isDiaper is false the order is Bluetooth reconnect failure, small movement, low
            // battery, then temperature. Only the first active flag whose text differs from
            // MATPreviousMsg[1] is sent, and this method reads index 1 but never writes it.
            if (isDiaper) {
                msg = "You should renew the diaper.";
                SharedPrefsUtil.MATPreviousMsg[3] = "You should renew the diaper.";
            } else if (SharedPrefsUtil.BLE_RECONNECTING_FAILED && !SharedPrefsUtil.MATPreviousMsg[1].equals("Bluetooth reconnecting failed")) {
                msg = "Bluetooth reconnecting failed";
            } else if (SharedPrefsUtil.AFM_ON && !SharedPrefsUtil.MATPreviousMsg[1].equals("Movement is too small.")) {
                msg = "Movement is too small.";
            } else if (SharedPrefsUtil.LOWBAT && !SharedPrefsUtil.MATPreviousMsg[1].equals("Low Battery")) {
                msg = "Low Battery";
            } else if (SharedPrefsUtil.AFT_ON && !SharedPrefsUtil.MATPreviousMsg[1].equals("Temperature variation is too high.") && !SharedPrefsUtil.MATPreviousMsg[1].equals("Temperature variation is too low.")) {
                // High wins when both AFT_H_ON and AFT_L_ON are set. With AFT_ON but neither of
                // them set, msg stays null and nothing is sent.
                if (SharedPrefsUtil.AFT_H_ON) {
                    msg = "Temperature variation is too high.";
                } else if (SharedPrefsUtil.AFT_L_ON) {
                    msg = "Temperature variation is too low.";
                }
            }

            // When no alert qualifies, the connection is dropped before any body is written and
            // null is returned, the same value a failed request gives.
            if (msg == null) {
                connection.disconnect();
                return null;
            }

            JSONObject jj = new JSONObject();
            jj.put("title", "KS-4310");
            jj.put("body", msg);
            jj.put("From", ProductRef.userName);
            jj.put("Time", dateString);

            writer.write(jj.toString());
            writer.close();

            // A non-200 status here is not logged; it falls through to null.
            int status = connection.getResponseCode();
            if (status == 200) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                JSONObject json = new JSONObject(reader.readLine());
                UploadAllDataRes jsonpack = UploadAllDataRes.fromJSON(json.toString());
                Log.i("PushServer", token + "   jsonpack:" + json.toString());
                reader.close();

                return jsonpack;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts to pushNotification with Basic authentication, but nothing is written before the
     * writer closes, so the request body is empty. The full response object is parsed into an
     * UploadAllDataRes and logged.
     */
    public static UploadAllDataRes sendUnNetworkMsg(String token, String Secret, String targetDeviceToken, String message) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(apiUrl + "pushNotification");
            connection = (HttpURLConnection) url.openConnection();

            //set Basic Access authentication
            String pw = token + ":" + Secret;
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((pw).getBytes(), Base64.NO_WRAP));
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setDoOutput(true);
            connection.connect();

            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.close();

            int status = connection.getResponseCode();
            if (status == 200) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                JSONObject json = new JSONObject(reader.readLine());
                UploadAllDataRes jsonpack = UploadAllDataRes.fromJSON(json.toString());
                Log.i("PushServer", "jsonpack:" + json.toString());
                reader.close();

                return jsonpack;
            } else {
                Log.i("PushServer", "status:" + status);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Patches the target side of the pair named by pairToken with the given token and secret, and
     * returns the reply's "data" as an UploadAllDataRes.
     */
    public static UploadAllDataRes clickOk(String pairToken, String token, String secret) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            Log.i("PushServer", "clickOk: ");
            URL url = new URL(String.format(apiUrl + "pushPairs/%s/target", pairToken));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // Older platforms do not accept PATCH, so tunnel it through POST
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                connection.setRequestMethod("POST");
            } else connection.setRequestMethod("PATCH");
            connection.setDoOutput(true);

            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            // token and secret are inserted without JSON escaping, so they must not contain quotes
            // or backslashes.
            writer.write(String.format("{\"token\":\"%s\", \"secret\":\"%s\"}", token, secret));
            writer.close();

            int status = connection.getResponseCode();
            if (status == 200) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                JSONObject json = new JSONObject(reader.readLine());
                JSONObject data = json.getJSONObject("data");
                UploadAllDataRes jsonpack = UploadAllDataRes.fromJSON(data.toString());
                Log.i("PushServer", "jsonpack:" + data.toString());
                reader.close();

                return jsonpack;
            } else {
                Log.i("PushServer", "status:" + status);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same body and parsing as clickOk, but sends a DELETE on the pair's target with no
     * pre-KitKat override.
     */
    public static UploadAllDataRes clickCancel(String pairToken, String token, String secret) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(String.format(apiUrl + "pushPairs/%s/target", pairToken));
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestMethod("DELETE");
            connection.setDoOutput(true);

            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(String.format("{\"token\":\"%s\", \"secret\":\"%s\"}", token, secret));
            writer.close();

            int status = connection.getResponseCode();
            if (status == 200) {
                reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));

                JSONObject json = new JSONObject(reader.readLine());
                JSONObject data = json.getJSONObject("data");
                UploadAllDataRes jsonpack = UploadAllDataRes.fromJSON(data.toString());
                Log.i("PushServer", "jsonpack:" + data.toString());
                reader.close();

                return jsonpack;
            } else {
                Log.i("PushServer", "status:" + status);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Registers this device's push token and returns the pairing code
    public static String lineMessage(String deviceToken, String userUid, String deviceName, int platform) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(apiUrl + "pushPairs");
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            JSONObject jj = new JSONObject();
            jj.put("name", userUid);
            jj.put("token", deviceToken);
            jj.put("model", deviceName);
            jj.put("platform", 1);
            writer.write(jj.toString());
            writer.close();

            int status = connection.getResponseCode();
            // The server's status text is logged before the status is checked, so it also appears
            // for failures.
            Log.i("PushServer", "GB message:" + connection.getResponseMessage());
            if (status == 200) {
                reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                for (String line; (line = reader.readLine()) != null; ) {
                    builder.append(line);
                    builder.append('\r');
                }
                reader.close();
                JSONObject json = new JSONObject(builder.toString());
                JSONObject data = json.optJSONObject("data");
                if (data == null)
                    return null;
                // optString gives "" when "data" has no code, while a missing "data" or a failed
                // request gives null.
                return data.optString("code");
            } else {
                Log.i("PushServer", "status:" + status);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
