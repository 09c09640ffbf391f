package evvavik.com.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evvavik.ou21010518.SharedPrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class ConnectServerNTest {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body;
            int status = 200;
            if (path.equals("/pushPairs/K7Q2/target"))
                body = "{\"data\":{\"name\":\"Grandma\",\"model\":\"Pixel\"}}";
            else {
                status = 404;
                body = "{}";
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("evvavik.push.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Pairing: the device that asked under a code is read back; an unknown code gives null. */
    @Test
    public void sourceDeviceOfAPairingCode() {
        assertEquals("Grandma", ConnectServerN.getConnentDevics("K7Q2").getName());
        SharedPrefsUtil.status404 = false;
        assertNull(ConnectServerN.getConnentDevics("NOPE"));
        assertTrue(SharedPrefsUtil.status404);
    }
}
