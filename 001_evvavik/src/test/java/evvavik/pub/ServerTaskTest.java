/*
 * Posts a result XML through ServerTask to a local server three times: with the right password,
 * with a wrong one, and to an unreachable address. It then checks the messages the task sends
 * back. doInBackground runs directly on the test thread, and the replies arrive through the main
 * looper, which is idled before the checks.
 */
package evvavik.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evvavik.MSG;
import evvavik.servers.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class ServerTaskTest {

    /** The result XML reaches the user's server, which keeps it; status and reply come back as SurfaceDrawActivity reads them. */
    @Test
    public void postsXmlAndRepliesWithStatusAndBody() throws Exception {
        LocalServers servers = LocalServers.start();
        // The /kp path accepts only password pw1, so the second post is refused.
        servers.userXml.setPassword("/kp", "pw1");
        List<Message> replies = new ArrayList<>();
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        String url = servers.userXml.url() + "/kp";
        String xml = "<Request><Body><Systolic>120</Systolic></Body></Request>";
        new ServerTask(messenger).doInBackground(url, "pw1", xml);
        new ServerTask(messenger).doInBackground(url, "pw2", xml);
        // Port 1 on the loopback address serves as a connection that fails.
        new ServerTask(messenger).doInBackground("http://127.0.0.1:1/none", null, "<Request/>");
        shadowOf(Looper.getMainLooper()).idle();

        // Only the accepted post is stored; the refused one is not.
        assertEquals(Collections.singletonList(xml), servers.userXml.received("/kp"));
        Message ok = replies.get(0);
        assertEquals(MSG.NETWORK.ordinal(), ok.what);
        // arg1 2 marks a reply that carries an HTTP status in arg2 and the response entity in obj.
        // arg1 3 marks a failed connection and carries the URL in obj.
        assertEquals(2, ok.arg1);
        assertEquals(200, ok.arg2);
        assertTrue(EntityUtils.toString((HttpEntity) ok.obj).contains("<reason>success</reason>"));
        // A wrong password still gets a reply, with status 401.
        assertEquals(401, replies.get(1).arg2);
        Message unreachable = replies.get(2);
        assertEquals(3, unreachable.arg1);
        assertEquals("http://127.0.0.1:1/none", unreachable.obj);
    }
}
