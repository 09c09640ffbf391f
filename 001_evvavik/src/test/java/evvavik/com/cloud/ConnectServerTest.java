package evvavik.com.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evvavik.com.gson.UploadAllDataRes;
import evvavik.com.gson.UploadUserInfoReq;
import evvavik.ou21010518.SharedPrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class ConnectServerTest {
    private static final String JWT = "eyJhbGciOiJIUzI1NiJ9."
            + Base64.encodeToString("{\"id\":\"u42\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)
            + ".c2ln";
    private HttpServer server;
    private final List<String> bodies = new ArrayList<>();
    private int userStatus = 200;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/users/", exchange -> {
            bodies.add(read(exchange.getRequestBody()));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/users/_v1"))
                reply(exchange, userStatus, "{\"data\":\"" + JWT + "\"}");
            else if (path.equals("/users/u42/data") && ("Bearer " + JWT).equals(exchange.getRequestHeaders().getFirst("Authorization")))
                reply(exchange, 200, "{\"data\":[{\"status\":\"OK\"}]}");
            else
                reply(exchange, 401, "{}");
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtil.putValue(context, SharedPrefsUtil.URL, "http://127.0.0.1:" + server.getAddress().getPort());
        SharedPrefsUtil.putValue(context, SharedPrefsUtil.CID, "tyvh");
        ConnectServer.init(context);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** DataToCloudTask's KP rows: look the user up, then upload with the JWT from the reply. */
    @Test
    public void historyRowsAreUploadedForTheLookedUpUser() throws Exception {
        HistoryData row = new HistoryData(5);
        row.setValue(0, "120");
        row.setValue(1, " 80");
        row.setValue(2, " 66");
        row.setValue(3, "1");
        row.setValue(4, "2024-05-01 08:30");
        ArrayList<HistoryData> rows = new ArrayList<>();
        rows.add(row);
        HashMap<String, String> user = new HashMap<>();
        user.put("name", "Mei");
        user.put("ROCId", "A223456789");
        user.put("birthday", "1980-01-02");
        user.put("gender", "2");

        UploadAllDataRes res = ConnectServer.uploadBpmData(rows, user);

        assertEquals("OK", res.getData().get(0).getStatus());
        JSONObject who = new JSONObject(bodies.get(0));
        assertEquals("A223456789", who.getString("ROCId"));
        assertEquals(2, who.getInt("gender"));
        JSONObject bpm = new JSONObject(bodies.get(1)).getJSONArray("data").getJSONObject(0);
        assertEquals(80, bpm.getInt("diaP"));
        assertEquals(true, bpm.getBoolean("ipd"));
        assertEquals("tyvh", bpm.getString("clientId"));
    }

    /** The raw look-up reply goes to the callers as it came; failures give null, never a half answer. */
    @Test
    public void failedLookUpOrBadTokenGivesNull() {
        String raw = ConnectServer.getId(new UploadUserInfoReq(null, "Mei", "A223456789", "1980-01-02", 2));
        assertEquals("{\"data\":\"" + JWT + "\"}", raw);
        assertEquals("u42", ConnectServer.userIdOf(raw));
        assertNull(ConnectServer.uploadAllData("wrong", "u42", new evvavik.com.gson.UploadAllDataReq()));
        assertNull(ConnectServer.userIdOf("{\"data\":\"no-dots\"}"));
        assertNull(ConnectServer.userIdOf("<html>"));

        userStatus = 500;
        assertNull(ConnectServer.getId(new UploadUserInfoReq(null, "Mei", "A223456789", "1980-01-02", 2)));
        HashMap<String, String> user = new HashMap<>();
        user.put("gender", "x");
        assertNull(ConnectServer.uploadThermometerData(new ArrayList<HistoryData>(), user));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) out.write(b);
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
