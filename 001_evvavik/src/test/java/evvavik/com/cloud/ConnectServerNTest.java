/*
 * Exercises ConnectServerN's pairing and alert flow against local servers started once for the
 * class. A code is made for one device and claimed by another, polled with ouChick, then accepted
 * or refused, and finally used to send a message that the local push server records. Results come
 * back through static SharedPrefsUtil flags (READY, T, status404, LOWBAT), so each test reads them
 * right after the call that sets them, and LOWBAT is reset after each test.
 */
package evvavik.com.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evvavik.com.mainpage.ProductRef;
import evvavik.momisure.PushPair;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.servers.JdkHttpPatch;
import evvavik.servers.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class ConnectServerNTest {
    private static LocalServers servers;

    /**
     * Set up once for the whole class, so both tests share one server state and any pairs made
     * earlier.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        servers = LocalServers.start();
        JdkHttpPatch.allowPatch();
    }

    @After
    public void clearAlarms() {
        SharedPrefsUtil.LOWBAT = false;
    }

    /** Pair by code, wait for the other phone to accept, then an alarm reaches it. */
    @Test
    public void pairPollSendAndReceive() {
        String code = ConnectServerN.lineMessage("fcm-grandma", "Grandma", "Pixel", 1);
        assertEquals("Grandma", ConnectServerN.getConnentDevics(code).getName());
        ProductRef.userName = "Mei";
        PushPair pair = ConnectServerN.setConnectDevice(code, "device", "KS-4310");

        // This poll comes before the other device has answered: READY stays true, and sendMsg
        // returns null because the pair is not yet accepted.
        ConnectServerN.ouChick(pair.getId(), pair.getSecret());
        assertTrue(SharedPrefsUtil.READY);
        // With LOWBAT set, the message sent later carries the low battery body that the test
        // checks.
        SharedPrefsUtil.LOWBAT = true;
        assertNull(ConnectServerN.sendMsg(pair.getId(), pair.getSecret(), false));

        // The pair request pushed to the other device carries the id and secret that clickOk has
        // to send back.
        Map<String, String> request = servers.push.messagesFor("fcm-grandma").get(0);
        assertEquals("Mei", request.get("sourceName"));
        ConnectServerN.clickOk(request.get("id"), "fcm-grandma", request.get("secret"));
        // A second poll after the acceptance sets T to YES and clears READY.
        ConnectServerN.ouChick(pair.getId(), pair.getSecret());
        assertEquals("YES", SharedPrefsUtil.T);
        assertFalse(SharedPrefsUtil.READY);

        assertEquals("OK", ConnectServerN.sendMsg(pair.getId(), pair.getSecret(), false).getData().get(0).getStatus());
        List<Map<String, String>> received = servers.push.messagesFor("fcm-grandma");
        assertEquals("Low Battery", received.get(0).get("body"));
        assertEquals("Mei", received.get(0).get("From"));
    }

    /** Unknown codes, a code claimed twice, a wrong secret and a refused pair all end in the failure branches. */
    @Test
    public void refusedAndUnknownPairs() {
        // Reset first, so the assertion shows that this lookup is what set the flag.
        SharedPrefsUtil.status404 = false;
        assertNull(ConnectServerN.getConnentDevics("NOPE99"));
        assertTrue(SharedPrefsUtil.status404);

        String code = ConnectServerN.lineMessage("fcm-other", "Other", "Pixel", 1);
        PushPair pair = ConnectServerN.setConnectDevice(code, "device", "KS-4310");
        // A code can be claimed only once; the second claim gives null.
        assertNull(ConnectServerN.setConnectDevice(code, "device", "KS-4310"));

        // Set beforehand so the test can see the wrong secret clear it.
        SharedPrefsUtil.READY = true;
        ConnectServerN.ouChick(pair.getId(), "wrong");
        assertEquals("NO", SharedPrefsUtil.T);
        assertFalse(SharedPrefsUtil.READY);

        ConnectServerN.clickCancel(pair.getId(), "fcm-other", pair.getSecret());
        // Cleared so that the NO below comes from this poll and not from the earlier one.
        SharedPrefsUtil.T = "";
        ConnectServerN.ouChick(pair.getId(), pair.getSecret());
        assertEquals("NO", SharedPrefsUtil.T);
    }
}
