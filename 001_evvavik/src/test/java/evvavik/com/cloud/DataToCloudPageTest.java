/*
 * Drives the history upload page end to end through Nav. A KP reading is written to the local
 * database, the history and upload buttons open the page, the select-all box ticks every row, and
 * pressing upload runs a background task. The first test reads the data back from a local cloud
 * server. The second points the app at a closed port and checks the failure path. Host.run lets
 * the task and UI steps run between presses.
 */
package evvavik.com.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.CheckBox;

import com.evvavik.dev.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.gson.UploadUserInfoReq;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.User;
import evvavik.servers.LocalServers;
import evvavik.start.Host;
import evvavik.start.Nav;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class DataToCloudPageTest {

    /**
     * Closes the app after each test so its screen and static state are not left for the next.
     */
    @After
    public void closeApp() {
        Nav.stop();
    }

    /**
     * History -> upload page, all rows ticked, upload: the KP reading is on the cloud under the
     * user's ID, while the app names the user by display name.
     */
    @Test
    public void historyRowsAreUploaded() throws Exception {
        LocalServers servers = LocalServers.start();
        // Written before Nav.start, so the local cloud URL is in place when the app starts.
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), SharedPrefsUtil.URL, servers.cloud.url());
        EvvaVikActivity activity = Nav.start(PID.KP);
        User user = User.load(activity, ProductRef.userId);
        // The user gets an ID number and a birthday so the cloud user can be found by them below;
        // month and day are stored without leading zeros.
        user.setType(User.TYPE_ROCID);
        user.setUid("A123456789");
        user.setFirstName("Mei");
        user.setYearOfBirth("1980");
        user.setMonthOfBirth("1");
        user.setDayOfBirth("2");
        org.junit.Assert.assertTrue(user.save(activity));
        // The app names the user by display name, while the cloud lookup below uses the ID number
        // and birthday.
        ProductRef.userName = user.getDisplayName();
        saveKpReading(activity);

        Nav.press(activity, R.drawable.view_history);
        Nav.press(activity, R.drawable.updatetocloud);
        assertEquals(SCREEN_TYPE.DATA_TO_SERVER, Nav.screen());
        ((CheckBox) activity.findViewById(R.id.checkBoxAll)).setChecked(true);
        // The same button that opened the page now starts the upload.
        Nav.press(activity, R.drawable.updatetocloud);
        // Gives the upload task time to finish before the cloud is read.
        Host.run(1500);

        String id = ConnectServer.userIdOf(ConnectServer.getId(new UploadUserInfoReq(null, "Mei", "A123456789", "1980-01-02", 0)));
        JSONArray back = new JSONObject(ConnectServer.downloadAllData(id, "1980-01-02")).getJSONArray("data");
        assertEquals(1, back.length());
        // The cloud holds the saved systolic value of 121.
        assertEquals(121, back.getJSONObject(0).getInt("sysP"));
    }

    /** Upload while the cloud cannot be reached: the user is not told it succeeded. */
    @Test
    public void unreachableCloudGivesNoSuccessToast() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system, so the upload's connection to that port
        // fails.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();                     // nothing listens there once closed
        }
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), SharedPrefsUtil.URL, "http://127.0.0.1:" + port);
        EvvaVikActivity activity = Nav.start(PID.KP);
        saveKpReading(activity);

        Nav.press(activity, R.drawable.view_history);
        Nav.press(activity, R.drawable.updatetocloud);
        ((CheckBox) activity.findViewById(R.id.checkBoxAll)).setChecked(true);
        // The select-all box has set the first row's flag.
        assertTrue(ProductRef.isSelected.get(0));
        Nav.press(activity, R.drawable.updatetocloud);
        // the task's end clears the selection
        for (int i = 0; i < 100 && ProductRef.isSelected.size() != 0; i++) Host.run(100);
        // The selection is cleared even though the upload failed.
        assertEquals(0, ProductRef.isSelected.size());
        // This only rules out Success, so any other text, or no toast at all, passes.
        assertNotEquals("Success", ShadowToast.getTextOfLatestToast());
    }

    /** Stores one KP reading (121/79, pulse 66) as SaveResult does. */
    private static void saveKpReading(EvvaVikActivity activity) {
        // Column names and table prefix as the app stores them; an ipd of 0 is an unflagged
        // reading.
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", "2024-05-01 08:30");
        cv.put("systonic", 121);
        cv.put("diastonic", 79);
        cv.put("heartrate", 66);
        cv.put("ipd", 0);
        DBConnection.queryDbThenSave(activity, cv, "result_data_db_");
    }
}
