package evvavik.com.mat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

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
        Map<String, String> request = servers.push.messagesFor("fcm-me").get(0);
        ConnectServerN.clickOk(request.get("id"), "fcm-me", request.get("secret"));
        SharedPrefsUtil.LOWBAT = true;
        ConnectServerN.sendMsg(pair.getId(), pair.getSecret(), false);
        SharedPrefsUtil.LOWBAT = false;

        EvvaVikActivity activity = Nav.start(PID.KP);
        for (Map<String, String> message : servers.push.messagesFor("fcm-me"))
            Robolectric.buildService(MATFirebaseMessagingService.class,
                    FirebaseMessagingService.messageIntent(activity, MATFirebaseMessagingService.class, message))
                    .create().startCommand(0, 1);
        Host.run(500);
        assertNotNull(MyDialog.dialog);
        assertEquals("Mom\nLow Battery", MyDialog.msgTxt.getText().toString());

        MAT_MESSENGER messenger = Robolectric.buildActivity(MAT_MESSENGER.class).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) messenger.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(true, list.getAdapter().getItem(0).toString().endsWith("Low Battery"));
    }
}
