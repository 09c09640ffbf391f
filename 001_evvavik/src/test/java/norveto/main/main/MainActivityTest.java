/*
 * Drives MainActivity end to end under Robolectric. NFC tags are answered through shadows of
 * IsoDep and NfcV that pass each frame to the static answer. The scanner receives camera preview
 * frames painted with a CODE128 code, and readings arrive as local broadcasts. Uploads go to an
 * in-process HTTPS server that wraps HealthCloudServer and records each request path, body and
 * reply. Each test starts the activity in @Before, and @After methods destroy it and stop the
 * server if one was started.
 */
package norveto.main.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvavik.dev.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.devices.IsoDepCard;
import evvavik.devices.NfcVTag;
import evvavik.servers.HealthCloudServer;
import norveto.main.dcc.fragments.contents.DccMeasureFragment;
import norveto.main.main.fragments.MainFragment;
import norveto.main.main.fragments.NavFragment;
import norveto.main.main.fragments.dialogs.BarcodeScanFragment;
import norveto.main.main.st.KnFormat;
import norveto.main.main.st.KpFormat;

/**
 * The bedside activity fed by the device stand-ins (a TY-VH card over ISO-DEP, a KP unit over NFC-V),
 * the camera and the health cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.FakeIsoDep.class, MainActivityTest.FakeNfcV.class})
public class MainActivityTest {

    // One frame sent by the app to the tag in, the tag's reply out.
    interface Answer {
        byte[] to(byte[] frame);
    }

    /** Answers the frames the app sends a tag: the current test's card or unit. */
    static Answer answer;

    // Robolectric shadow of IsoDep whose transceive hands the frame to answer instead of a radio.
    @Implements(IsoDep.class)
    public static class FakeIsoDep extends ShadowBasicTagTechnology {
        @Implementation
        protected byte[] transceive(byte[] data) {
            return answer.to(data);
        }
    }

    // The same redirection for NfcV, used by the tag tests that expect an NFC-V unit.
    @Implements(NfcV.class)
    public static class FakeNfcV extends ShadowBasicTagTechnology {
        @Implementation
        protected byte[] transceive(byte[] data) {
            return answer.to(data);
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() runs create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Posts made during startup are drained so that every test begins with the activity's
        // fragments in place.
        idle();
    }

    /** Ends the activity, so the navigation bar's clock stops posting to the main looper. */
    @After
    public void end() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        // Runs everything queued on the paused main looper up to the current clock, without
        // advancing time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks and the main looper run until done() holds (at most 5 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms so background threads can progress, then idles so their results
        // posted to the main looper are delivered; 500 rounds bound the wait.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // If the condition never held, the test fails here instead of continuing with stale views.
        assertTrue(done.getAsBoolean());
    }

    private String text(int id) {
        // The view must be a TextView; the text is returned exactly as shown, with no trimming.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(Tag tag) {
        // The tag reaches the activity through onNewIntent as a tech-discovered intent, as the NFC
        // dispatch would deliver it.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    private static Tag tag(int tech) {
        // A tag with a fixed 8-byte id, the single technology asked for and an empty extras bundle
        // for it.
        return Tag.createMockTag(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, new int[]{tech}, new Bundle[]{new Bundle()}, 0);
    }

    /** Taps a TY-VH card of patient "Lin" (MRN0042, female, 30, bed B-12) and waits for it. */
    private void readCard() throws InterruptedException {
        IsoDepCard card = new IsoDepCard(0x83, 0x100);
        // A birth date of 1 January, thirty years before the current year, makes the shown age 30
        // on any day of the year.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        card.layTyvhCard(0xA0, "MRN0042", "Lin", 2, year + "0101", "B-12");
        // From here on, every IsoDep frame is answered by this card.
        answer = card::transceive;
        tap(tag(TagTechnology.ISO_DEP));
        // The card is read off the main thread, so the test waits until the record number appears
        // in the patient line.
        waitFor(() -> text(R.id.tv_mrn).equals("MRN0042"));
    }

    @Test
    public void cardReadFillsPatientLine() throws Exception {
        readCard();

        assertEquals(activity.getString(R.string.female_symbol), text(R.id.tv_gender));
        assertEquals(String.format(activity.getString(R.string.format_age), 30), text(R.id.tv_age));
        assertEquals("B-12", text(R.id.tv_bed_num));
        // The navigation fragment's id field takes the name read from the card.
        assertEquals("Lin", nav().getRocId());
    }

    @Test
    public void bloodPressureFromNfcVUnitFillsValues() throws Exception {
        // A KP unit (M24LR04E): 10 records, 1 user, records from byte 0x90; one record, 128/82/71.
        NfcVTag unit = NfcVTag.m24lr04e(0x0102030405L);
        unit.layHeader(NfcVTag.KP, 0, 10, 1, 0, 0x90, 1);
        unit.layPointer(0, 1);
        unit.layRecord(0x90, 10, 1, 1, new byte[]{26, 12, 16, 9, 30, (byte) 128, 82, 71});
        // From here on, every NfcV frame is answered by this unit.
        answer = unit::transceive;

        tap(tag(TagTechnology.NFC_V));
        // The value fields may be padded, so they are trimmed before comparing.
        waitFor(() -> text(R.id.tv_sys_value).trim().equals("128"));

        assertEquals("82", text(R.id.tv_dia_value).trim());
        assertEquals("71", text(R.id.tv_pulse_value).trim());
        // The reading is also copied into the static ProductRef fields, not only into the views.
        assertEquals(128, ProductRef.Systolic);
    }

    @Test
    public void typedBreathRateOutOfRangeIsRefused() {
        // A long press on the breath section opens the number pad; idling lets it appear before
        // keys are pressed.
        activity.findViewById(R.id.rl_breath_section).performLongClick();
        idle();
        activity.findViewById(R.id.btn_number_1).performClick();
        activity.findViewById(R.id.btn_number_5).performClick();
        activity.findViewById(R.id.btn_number_0).performClick();
        // The keys entered spell 150; the enter key submits that value.
        activity.findViewById(R.id.btn_enter).performClick();
        idle();

        assertEquals(activity.getString(R.string.breath_times_out_of_range), ShadowToast.getTextOfLatestToast());
        // The refused value leaves the field at its empty placeholder.
        assertEquals("---", text(R.id.tv_breath));
    }

    private NavFragment nav() {
        // The navigation, action bar and content fragments are children of MainFragment, so they
        // are found in its child fragment manager.
        return (NavFragment) main().findFragmentById(R.id.navLayout);
    }

    private FragmentManager main() {
        Fragment m = activity.getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
        return m.getChildFragmentManager();
    }

    /** Opens the scanner from the action bar's last icon and shows it a CODE128 code. */
    private void scan(String code) throws Exception {
        ViewGroup bar = (ViewGroup) main().findFragmentById(R.id.actionLayout).getView();
        // The scanner opens from the last child of the action bar view.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        idle();
        BarcodeScanFragment scanner = (BarcodeScanFragment) main().findFragmentByTag(BarcodeScanFragment.TAG);
        // The scanner's camera field is read by reflection so that the preview size and the
        // callback match the camera it opened.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded into at least width − 40 columns and one row, leaving a 20-column
        // white margin at least on the left.
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, size.width - 40, 1);
        // The buffer is sized as a YUV 4:2:0 frame: a luma plane of width × height bytes followed
        // by half that many chroma bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Only the luma plane is painted, with 0 where a bar is set and 255 elsewhere, the same in
        // every row, so the code appears as full-height vertical bars.
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = (byte) (x >= 20 && x < 20 + bars.getWidth() && bars.get(x - 20, 0) ? 0 : 255);
        // The frame is delivered to the scanner's preview callback; idling lets it handle the
        // decoded text.
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
    }

    @Test
    public void scannedIdWithBadCheckDigitIsRefused() throws Exception {
        // The scanned id differs from the one accepted in the upload test only in its last digit.
        scan("A123456780");

        assertEquals("", nav().getRocId());
        // After a refusal the scanner stays in the content area.
        assertTrue(main().findFragmentById(R.id.contentLayout) instanceof BarcodeScanFragment);
    }

    private HttpsServer cloud;
    // Request records are added on the server's threads and read by the test thread, so every
    // access is synchronized on the list.
    private final List<String> bodies = new ArrayList<>();

    /** The health cloud stand-in served over HTTPS (the app opens an HttpsURLConnection); bodies and replies are kept. */
    private void startCloud() throws Exception {
        SSLContext tls = localTls();
        final HealthCloudServer health = new HealthCloudServer();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        cloud = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.setHttpsConfigurator(new HttpsConfigurator(tls));
        cloud.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // The whole request body is read first, so it can be recorded and then replayed to the
            // handler.
            for (int b; (b = in.read()) >= 0; )
                body.write(b);
            final ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // The request stream is replaced by a copy of the body, which the read above consumed.
            // Every byte written to the response is also copied into the reply buffer.
            exchange.setStreams(new ByteArrayInputStream(body.toByteArray()), new FilterOutputStream(exchange.getResponseBody()) {
                @Override
                public void write(int b) throws IOException {
                    reply.write(b);
                    super.write(b);
                }
            });
            // HealthCloudServer answers the request through the replaced streams; the line below
            // records what it saw and what it sent.
            health.handle(exchange);
            synchronized (bodies) {
                bodies.add(exchange.getRequestURI().getPath() + " " + body.toString("UTF-8") + " -> " + reply.toString("UTF-8"));
            }
        });
        cloud.start();
        // The app's HttpsURLConnection uses the default socket factory, which now trusts this
        // server's self-made certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        String url = "https://127.0.0.1:" + cloud.getAddress().getPort();
        // The cloud and hospital addresses both point at this server.
        System.setProperty("evvavik.cloud.url", url);
        System.setProperty("evvavik.hospital.url", url);
        // ProductRef keeps its own copy of the prefix, so it is set from the property just
        // written.
        ProductRef.URL_PREFIX = System.getProperty("evvavik.cloud.url");
    }

    @After
    public void stopCloud() {
        // Tests that never start the server leave cloud null.
        if (cloud != null)
            cloud.stop(0);
    }

    /** A blood pressure reading 121/80/66 and a breath rate of 18 arrive, then the upload icon is tapped. */
    private void uploadReading() throws InterruptedException {
        // Two readings are broadcast as a KpFormat and a KnFormat built from fixed byte frames;
        // the asserts below expect 121 and a breath rate of 18 in the upload.
        byte[] kp = {0x00, 26, 12, 16, 9, 30, (byte) 121, 80, 66};
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.evvavik.dcc.ACTION_GET_BPM")
                .putExtra("com.evvavik.dcc.EXTRA_BPM", new KpFormat(kp)));
        byte[] kn = {0x00, 26, 12, 16, 9, 31, 18, 0, 0};
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.evvavik.dcc.ACTION_GET_BN")
                .putExtra("com.evvavik.dcc.EXTRA_BN", new KnFormat(kn)));
        idle();
        ViewGroup bar = (ViewGroup) main().findFragmentById(R.id.actionLayout).getView();
        // The upload icon is the second-to-last child of the action bar view.
        bar.getChildAt(bar.getChildCount() - 2).performClick();
        // Two requests are expected: the user request first, then the data upload.
        waitFor(() -> {
            synchronized (bodies) {
                return bodies.size() == 2;
            }
        });
        // the upload task still reads the replies and reports them on the main looper
        AsyncTask<?, ?, ?> upload = ReflectionHelpers.getField(main().findFragmentByTag(DccMeasureFragment.TAG), "upDateTask");
        waitFor(() -> upload.getStatus() == AsyncTask.Status.FINISHED);
        // The result dialog must be showing the success message once the task has finished.
        assertTrue(MyDialog.dialog.isShowing());
        assertEquals("上傳成功", MyDialog.msgTxt.getText().toString());
        // The data request must go to the user's data path, carry both readings and get an OK
        // status back for each of its two items; the whole record is the failure message.
        assertTrue(bodies.get(1), bodies.get(1).startsWith("/users/u1/data ") && bodies.get(1).contains("121")
                && bodies.get(1).contains("\"rr\":18")
                && bodies.get(1).endsWith("{\"data\":[{\"status\":\"OK\"},{\"status\":\"OK\"}]}"));
    }

    @Test
    public void uploadForScannedUserReachesTheHealthCloud() throws Exception {
        startCloud();
        scan("A123456789");
        // A valid code becomes the navigation fragment's id.
        assertEquals("A123456789", nav().getRocId());
        // the editor asks for the new user's name
        DialogFragment editor = (DialogFragment) main().findFragmentByTag("");
        ((TextView) editor.getDialog().findViewById(R.id.et_user_name)).setText("Wang");
        // Confirming the editor stores the new user with the typed name, which the first request
        // must then carry.
        editor.getDialog().findViewById(R.id.dialog_positive_button).performClick();
        idle();

        uploadReading();
        assertTrue(bodies.get(0), bodies.get(0).startsWith("/users/_v1 ") && bodies.get(0).contains("Wang"));
    }

    @Test
    public void uploadForCardHolderGoesByCardId() throws Exception {
        startCloud();
        readCard();

        uploadReading();
        // With a card read instead of a scan, the first request identifies the user by the card's
        // record number.
        assertTrue(bodies.get(0), bodies.get(0).startsWith("/users/_v1 ") && bodies.get(0).contains("MRN0042"));
    }

    /** A key pair for 127.0.0.1 made with keytool, served by the test server and trusted by the app. */
    private static SSLContext localTls() throws Exception {
        File store = File.createTempFile("dcc", ".p12");
        // The empty temp file is removed so that keytool creates the keystore itself instead of
        // finding an empty file at that path.
        store.delete();
        // An RSA key for the loopback address, with a matching IP subject alternative name so that
        // hostname verification passes; keytool's output goes to the test's console.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-keysize", "2048", "-alias", "local", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret1", "-keypass", "secret1")
                .inheritIO().start();
        // A nonzero exit means no keystore was made, so the test stops here.
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "secret1".toCharArray());
        }
        // Once loaded into memory, the keystore file is no longer needed.
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret1".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store feeds the key managers used by the server and the trust managers used by
        // the app, so the app trusts exactly this one certificate.
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }
}
