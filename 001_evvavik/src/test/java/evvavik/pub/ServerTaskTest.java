package evvavik.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evvavik.MSG;

@RunWith(RobolectricTestRunner.class)
public class ServerTaskTest {

    /** The result XML reaches the user's server; its reply comes back as SurfaceDrawActivity reads it. */
    @Test
    public void postsXmlAndRepliesWithStatusAndBody() throws Exception {
        final String[] seen = new String[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/kp", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) body.write(b);
            seen[0] = body.toString("UTF-8");
            seen[1] = exchange.getRequestHeaders().getFirst("Password");
            byte[] reply = "<reply><reason>success</reason></reply>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        List<Message> replies = new ArrayList<>();
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/kp";
            new ServerTask(messenger).doInBackground(url, "pw1", "<Request><Body><Systolic>120</Systolic></Body></Request>");
            new ServerTask(messenger).doInBackground("http://127.0.0.1:1/none", null, "<Request/>");
        } finally {
            server.stop(0);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("<Request><Body><Systolic>120</Systolic></Body></Request>", seen[0]);
        assertEquals("pw1", seen[1]);
        Message ok = replies.get(0);
        assertEquals(MSG.NETWORK.ordinal(), ok.what);
        assertEquals(2, ok.arg1);
        assertEquals(200, ok.arg2);
        assertTrue(EntityUtils.toString((HttpEntity) ok.obj).contains("<reason>success</reason>"));
        Message unreachable = replies.get(1);
        assertEquals(3, unreachable.arg1);
        assertEquals("http://127.0.0.1:1/none", unreachable.obj);
    }
}
