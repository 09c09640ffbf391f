/*
 * Pushes messages from end to end. LocalServers answers the cloud calls, and ConnectServerN pairs
 * this phone with a mat device. Each message the push server holds for the token "fcm-me" is
 * handed to MATFirebaseMessagingService while an EvvaVikActivity started by Nav is running. The
 * results are read from the MyDialog statics and from the MAT_MESSENGER list.
 */
package evvavik.com.mat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.ContextWrapper;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import evvavik.PID;
import evvavik.com.cloud.ConnectServerN;
import evvavik.com.frame.MyDialog;
import evvavik.momisure.PushPair;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.servers.JdkHttpPatch;
import evvavik.servers.LocalServers;
import evvavik.start.Host;
import evvavik.start.Nav;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MatPushTest {

    @After
    public void closeApp() {
        // Ends the activity that each test opened through Nav.start.
        Nav.stop();
    }

    /** A paired mat phone's alarm, collected from PushServer and delivered, shows on the main screen and is listed in the messenger. */
    @Test
    public void pushedAlarmReachesTheActivity() throws Exception {
        LocalServers servers = LocalServers.start();
        JdkHttpPatch.allowPatch();
        String code = ConnectServerN.lineMessage("fcm-me", "Me", "Pixel", 1);
        ProductRef.userName = "Mom";
        PushPair pair = ConnectServerN.setConnectDevice(code, "device", "KS-4310");
        // The first message queued for this token is the pairing request; clickOk needs its id and
        // secret to accept the pair.
        Map<String, String> request = servers.push.messagesFor("fcm-me").get(0);
        ConnectServerN.clickOk(request.get("id"), "fcm-me", request.get("secret"));
        // LOWBAT is raised only around sendMsg, and the dialog below expects the "Low Battery"
        // text. It is lowered again before the activity starts.
        SharedPrefsUtil.LOWBAT = true;
        ConnectServerN.sendMsg(pair.getId(), pair.getSecret(), false);
        SharedPrefsUtil.LOWBAT = false;

        EvvaVikActivity activity = Nav.start(PID.KP);
        // Every queued message is handed to a fresh service instance, built from the same intent
        // the push library uses for delivery.
        for (Map<String, String> message : servers.push.messagesFor("fcm-me"))
            Robolectric.buildService(MATFirebaseMessagingService.class,
                    FirebaseMessagingService.messageIntent(activity, MATFirebaseMessagingService.class, message))
                    .create().startCommand(0, 1);
        // Runs the main thread for 500 ms so the service's work has run before the dialog is
        // checked.
        Host.run(500);
        assertNotNull(MyDialog.dialog);
        // The text is the sender name, a newline, then the alarm text.
        assertEquals("Mom\nLow Battery", MyDialog.msgTxt.getText().toString());

        ActivityController<MAT_MESSENGER> screen = Robolectric.buildActivity(MAT_MESSENGER.class).setup();
        ListView list = (ListView) ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        // The list holds one row, and that row is the alarm.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(true, list.getAdapter().getItem(0).toString().endsWith("Low Battery"));
        // Ends the messenger's lifecycle; its pause lowers SharedPrefsUtil.isInMessenger.
        screen.pause().stop().destroy();
    }

    /** A pairing request while the messenger is closed shows over the running activity; its OK accepts the pair. */
    @Test
    public void pairingRequestWithTheMessengerClosedIsAnswered() throws Exception {
        LocalServers servers = LocalServers.start();
        JdkHttpPatch.allowPatch();
        // Gives the app the same token that the pairing request is queued under.
        SharedPrefsUtil.fbToken = "fcm-me";
        String code = ConnectServerN.lineMessage("fcm-me", "Me", "Pixel", 1);
        ProductRef.userName = "Mom";
        PushPair pair = ConnectServerN.setConnectDevice(code, "device", "KS-4310");

        EvvaVikActivity activity = Nav.start(PID.KP);
        Robolectric.buildService(MATFirebaseMessagingService.class, FirebaseMessagingService.messageIntent(
                activity, MATFirebaseMessagingService.class, servers.push.messagesFor("fcm-me").get(0)))
                .create().startCommand(0, 1);
        // Idles the main looper for one second so that the dialog the service asks for is shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The dialog's base context is the running activity, so it appears over that activity
        // while the messenger is closed.
        assertSame(activity, ((ContextWrapper) MyDialog.dialog.getContext()).getBaseContext());
        assertEquals("Mom asks to connect with this phone.", MyDialog.msgTxt.getText().toString());
        MyDialog.btnOK.performClick();
        // T is cleared so that only an answer fetched after the OK click can end the loop.
        SharedPrefsUtil.T = "";
        // Polls up to 50 times, each after 100 ms of main-thread run, so about five seconds in
        // all. The loop stops once ouChick has set T to "YES".
        for (int i = 0; i < 50 && !"YES".equals(SharedPrefsUtil.T); i++) {
            Host.run(100);
            ConnectServerN.ouChick(pair.getId(), pair.getSecret());
        }
        assertEquals("YES", SharedPrefsUtil.T);
    }
}
