/*
 * Runs the download on a background thread and turns each blood-pressure entry of the reply into a
 * row of result_data_db_. The result is then reported on the UI thread. doInBackground hands
 * onPostExecute a count: -1 means nothing could be read, and any other value, zero included,
 * counts as success.
 */
package evvavik.com.cloud;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * Brings back the blood-pressure records uploaded under the cloud user ProductRef.backupId
 * (password ProductRef.backupPassword) into the current user's KP history, then shows
 * BACKUP_SUCCESS, or INTERNET_ERR when nothing could be read.
 */
public class BackupDownloadTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "BackupDownloadTask";
    private final EvvaVikActivity activity;

    public BackupDownloadTask(EvvaVikActivity activity) {
        this.activity = activity;
    }

    /** Returns the number of records saved, or -1 when the download failed. */
    @Override
    protected Integer doInBackground(Void... params) {
        String reply = ConnectServer.downloadAllData(ProductRef.backupId, ProductRef.backupPassword);
        if (reply == null)
            return -1;
        // The server time carries a numeric zone offset such as +0800; it is parsed in the US
        // locale and rewritten in the database's local pattern, so the stored time is in the
        // device's zone.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        SimpleDateFormat db = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int saved = 0;
        try {
            JSONArray data = new JSONObject(reply).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                // Entries of any other type, or with no type, are skipped and not counted.
                if (!"bpm".equals(item.optString("type")))
                    continue;
                ContentValues cv = new ContentValues();
                cv.put("mydatetime", db.format(iso.parse(item.getString("measuredAt"))));
                cv.put("systonic", item.getInt("sysP"));
                cv.put("diastonic", item.getInt("diaP"));
                cv.put("heartrate", item.getInt("pulse"));
                cv.put("ipd", item.optBoolean("ipd") ? 1 : 0);
                cv.put("cid", item.optString("clientId", ""));
                // saveDb returning -1 marks a failed insert, which is left out of the count.
                if (DBConnection.saveDb(activity, cv, "result_data_db_") != -1)
                    saved++;
            }
        } catch (JSONException | ParseException e) {
            Log.w(TAG, "backup reply: " + e);
            // A missing field or an unreadable time stops the loop, but rows already saved stay.
            // The count is kept unless none was saved, in which case the error dialog is shown.
            return saved == 0 ? -1 : saved;
        }
        return saved;
    }

    @Override
    protected void onPostExecute(Integer saved) {
        super.onPostExecute(saved);
        if (saved < 0) {
            DialogSwitch.info(activity, POP.INTERNET_ERR.ordinal());
        } else {
            ProductRef.refashScreen = true;
            DialogSwitch.info(activity, POP.BACKUP_SUCCESS.ordinal());
        }
    }
}
