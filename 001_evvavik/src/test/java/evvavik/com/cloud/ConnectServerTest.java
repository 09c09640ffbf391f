/*
 * Tests ConnectServer's cloud calls against a fresh set of local servers for each test. The URL
 * and client ID are written to shared preferences and read by ConnectServer.init, so any change of
 * URL needs init to be called again. Uploads take history rows and a user map; the user is looked
 * up by getId, and userIdOf and tokenOf pick out the parts that later download and upload calls
 * need. Failed requests are expected to return null. GetCardInfoTask is run synchronously through
 * doInBackground to fill a User from the card server.
 */
package evvavik.com.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evvavik.com.gson.UploadAllDataReq;
import evvavik.com.gson.UploadAllDataRes;
import evvavik.com.gson.UploadUserInfoReq;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.User;
import evvavik.servers.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class ConnectServerTest {
    private LocalServers servers;
    private Context context;

    /**
     * Runs before each test, so every test gets new servers with ConnectServer pointed at them;
     * the client ID set here is the one the download check expects back.
     */
    @Before
    public void pointAtLocalCloud() throws IOException {
        servers = LocalServers.start();
        context = RuntimeEnvironment.getApplication();
        SharedPrefsUtil.putValue(context, SharedPrefsUtil.URL, servers.cloud.url());
        SharedPrefsUtil.putValue(context, SharedPrefsUtil.CID, "tyvh");
        ConnectServer.init(context);
    }

    /** DataToCloudTask's KP rows: uploaded for the looked-up user, then read back as the backup download does. */
    @Test
    public void twoRecordsUploadedAndReadBack() throws Exception {
        // Each kp row holds systolic, diastolic, pulse, a 0 or 1 flag and a time. The flag comes
        // back as ipd, so the 1 in the first row reads back as true and the 0 in the second as
        // false.
        UploadAllDataRes res = ConnectServer.uploadBpmData(
                rows(kp("120", " 80", " 66", "1", "2024-05-01 08:30"), kp("118", " 79", " 70", "0", "2024-05-02 07:10")),
                user("A223456789", "1980-01-02", "2"));
        assertEquals("OK", res.getData().get(0).getStatus());
        assertEquals("OK", res.getData().get(1).getStatus());

        // This is the same identity as the upload's user map, looked up again to get the ID the
        // records were stored under.
        String id = ConnectServer.userIdOf(ConnectServer.getId(new UploadUserInfoReq(null, "Mei", "A223456789", "1980-01-02", 2)));
        JSONArray back = new JSONObject(ConnectServer.downloadAllData(id, "1980-01-02")).getJSONArray("data");
        assertEquals(2, back.length());
        // The diastolic value, sent with a leading space, comes back as the integer 80.
        assertEquals(80, back.getJSONObject(0).getInt("diaP"));
        assertTrue(back.getJSONObject(0).getBoolean("ipd"));
        assertEquals("tyvh", back.getJSONObject(0).getString("clientId"));
        // The stored time comes back with a T between the date and the time.
        assertTrue(back.getJSONObject(1).getString("measuredAt").startsWith("2024-05-02T07:10"));
        assertFalse(back.getJSONObject(1).getBoolean("ipd"));
        // A birthday that does not match the user gives null instead of data.
        assertNull(ConnectServer.downloadAllData(id, "1999-09-09"));
    }

    /** Failures give null, never a half answer; a rejected item gets its own non-OK status and is not kept. */
    @Test
    public void refusedRequestsAndItems() throws Exception {
        String raw = ConnectServer.getId(new UploadUserInfoReq(null, "Lin", "B120000001", "1975-03-04", 1));
        String id = ConnectServer.userIdOf(raw);
        UploadAllDataReq req = new UploadAllDataReq();
        // A temperature item and a blood pressure item whose second value is null; the test
        // expects only the first to be accepted.
        req.getData().add(new UploadAllDataReq.Tmm("", "2024-05-01T08:30:00+0800", "c", 36.6f));
        req.getData().add(new UploadAllDataReq.Bpm("", "2024-05-01T08:31:00+0800", "c", 120, null, 60, false));
        UploadAllDataRes res = ConnectServer.uploadAllData(ConnectServer.tokenOf(raw), id, req);
        assertEquals("OK", res.getData().get(0).getStatus());
        assertEquals("INVALID", res.getData().get(1).getStatus());
        // Only the accepted item is stored, so the download holds one row.
        assertEquals(1, new JSONObject(ConnectServer.downloadAllData(id, "1975-03-04")).getJSONArray("data").length());

        // A bad token fails the whole request, with no per-item statuses.
        assertNull(ConnectServer.uploadAllData("wrong", id, req));
        // The same ID number with another birthday gets no user ID.
        assertNull(ConnectServer.getId(new UploadUserInfoReq(null, "Lin", "B120000001", "1999-01-01", 1)));
        // A user map with a null ID number and a gender that is not a number; the upload returns
        // null even for an empty row list.
        HashMap<String, String> nobody = user(null, "1980-01-02", "x");
        assertNull(ConnectServer.uploadThermometerData(rows(), nobody));
        // userIdOf gives null both when the data field has no dots and when the body is not JSON.
        assertNull(ConnectServer.userIdOf("{\"data\":\"no-dots\"}"));
        assertNull(ConnectServer.userIdOf("<html>"));

        // Nothing is expected to accept connections on port 1 of the loopback address, and init is
        // called again so the new URL takes effect.
        SharedPrefsUtil.putValue(context, SharedPrefsUtil.URL, "http://127.0.0.1:1");
        ConnectServer.init(context);
        assertNull(ConnectServer.uploadBpmData(rows(kp("120", " 80", " 66", "0", "2024-05-01 08:30")),
                user("A223456789", "1980-01-02", "2")));
    }

    /** GetCardInfoTask fills the user from the card cloud; an unknown card or wrong birthday changes nothing. */
    @Test
    public void cardHolderProfileFillsTheUser() {
        // The test expects uid 1234567 with birth year 1980 to match this card, and a changed uid
        // or year not to; cardUser always sets the month and day.
        servers.hospital.addCard("123000400567", "1980-01-02", "TW", "Mei", "Lin", 2, 160.5f);
        User card = cardUser("1234567", "1980");
        new GetCardInfoTask(context).doInBackground(card);
        assertEquals("Lin", card.getLastName());
        // The card's height of 160.5 is read back as 160.
        assertEquals(160f, card.getHeight(), 0f);

        User wrongYear = cardUser("1234567", "1981");
        new GetCardInfoTask(context).doInBackground(wrongYear);
        User unknown = cardUser("7654321", "1980");
        new GetCardInfoTask(context).doInBackground(unknown);
        assertNull(wrongYear.getFirstName());
        assertNull(unknown.getFirstName());
    }

    private static User cardUser(String uid, String year) {
        User user = new User();
        user.setUid(uid);
        user.setYearOfBirth(year);
        user.setMonthOfBirth("01");
        user.setDayOfBirth("02");
        return user;
    }

    /**
     * Builds a row with one column per value, in the given order.
     */
    private static HistoryData kp(String... values) {
        HistoryData row = new HistoryData(values.length);
        for (int i = 0; i < values.length; i++)
            row.setValue(i, values[i]);
        return row;
    }

    private static ArrayList<HistoryData> rows(HistoryData... rows) {
        return new ArrayList<>(Arrays.asList(rows));
    }

    /**
     * These are the keys the upload calls read; rocId may be null, which tests a missing ID.
     */
    private static HashMap<String, String> user(String rocId, String birthday, String gender) {
        HashMap<String, String> user = new HashMap<>();
        user.put("name", "Mei");
        user.put("ROCId", rocId);
        user.put("birthday", birthday);
        user.put("gender", gender);
        return user;
    }
}
