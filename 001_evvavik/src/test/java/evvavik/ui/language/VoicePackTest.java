/*
 * Robolectric tests that run the whole app through Nav and Host to download voice packs from the
 * local servers. Each test registers a pack of tone clips on the voice server, starts the main
 * activity on KP, opens settings and picks a language row. The Others path first downloads the
 * pack index, then picks a pack and confirms the dialog; the fixed-language path confirms straight
 * away. Files land under ProductRef.rawFileDir, in a folder named by a language number. The tests
 * poll with Host.run because downloads and screen rebuilds finish on other threads and the looper.
 */
package evvavik.ui.language;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import evvavik.LANGUAGE;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.servers.LocalServers;
import evvavik.servers.VoicePackServer;
import evvavik.start.Host;
import evvavik.start.Nav;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class VoicePackTest {

    @After
    public void closeApp() {
        // Stopping here ends the activity's draw thread, dialog and services even when an
        // assertion failed partway through, so the next test starts clean.
        Nav.stop();
    }

    private static void waitFor(SCREEN_TYPE screen) throws InterruptedException {
        // Polls up to 30 times with 200 ms of running each, about six seconds, then asserts so
        // that a timeout reports the screen actually reached.
        for (int i = 0; i < 30 && Nav.screen() != screen; i++) Host.run(200);
        assertEquals(screen, Nav.screen());
    }

    /** Settings -> Others: the pack index comes down with its flags; a pack picked is downloaded. */
    @Test
    public void otherLanguagePackIsDownloaded() throws Exception {
        LocalServers servers = LocalServers.start();
        Map<String, byte[]> clips = new LinkedHashMap<>();
        // The two clips use different tones, 440 and 660, so the byte comparison below can tell
        // which file landed under which name.
        byte[] one = VoicePackServer.toneWav(200, 440);
        clips.put("1.mp3", one);
        clips.put("2.mp3", VoicePackServer.toneWav(200, 660));
        servers.voice.addPack("pt", "Portugues", "PT", 1, new byte[]{(byte) 0x89, 'P', 'N', 'G'}, clips);

        EvvaVikActivity activity = Nav.start(PID.KP);
        Nav.press(activity, R.drawable.view_setting);
        assertEquals(SCREEN_TYPE.LANGUAGE, Nav.screen());
        // performItemClick with position and id both set to the OTHER row stands in for a tap on
        // that row.
        activity.getListView().performItemClick(null, LANGUAGE.OTHER.ordinal(), LANGUAGE.OTHER.ordinal());
        waitFor(SCREEN_TYPE.OTHER_LANG);
        // the page's list is set when the rebuild after the screen change has run
        for (int i = 0; i < 30 && (activity.getListAdapter() == null || activity.getListAdapter().isEmpty()
                || !"Portugues".equals(activity.getListAdapter().getItem(0))); i++) Host.run(200);
        assertEquals("Portugues", activity.getListAdapter().getItem(0));

        // Tapping the first row, Portugues, opens a confirm dialog, and its OK button starts the
        // download.
        activity.getListAdapter().getView(0, null, activity.getListView()).performClick();
        MyDialog.btnOK.performClick();
        // The pack's folder is named after select_other_language, the number set when the pack was
        // picked.
        File pack = new File(ProductRef.rawFileDir, String.valueOf(ProductRef.select_other_language));
        // The loop waits for 2.mp3, the later of the two clips added, and the extra 500 ms lets
        // writing finish before 1.mp3 is compared byte for byte.
        for (int i = 0; i < 30 && !new File(pack, "2.mp3").exists(); i++) Host.run(200);
        Host.run(500);
        assertArrayEquals(one, Files.readAllBytes(new File(pack, "1.mp3").toPath()));
    }

    /**
     * Settings -> Español: the fixed pack, its clips named with "+" among them, comes from the pack
     * site the setting names, and the user's language becomes Español.
     */
    @Test
    public void fixedLanguagePackIsDownloadedAndTaken() throws Exception {
        LocalServers servers = LocalServers.start();
        Map<String, byte[]> clips = new LinkedHashMap<>();
        byte[] plus = VoicePackServer.toneWav(200, 440);
        clips.put("1.mp3", VoicePackServer.toneWav(200, 660));
        // The "+" in this clip name has to survive the request to the server and the save to disk;
        // the last assertion reads exactly this file.
        clips.put("001+.mp3", plus);
        servers.voice.addPack("spanish", "Español", "ES", 6, new byte[]{(byte) 0x89, 'P', 'N', 'G'}, clips);

        EvvaVikActivity activity = Nav.start(PID.KP);
        Nav.press(activity, R.drawable.view_setting);
        assertEquals(SCREEN_TYPE.LANGUAGE, Nav.screen());
        activity.getListView().performItemClick(null, LANGUAGE.SPANISH.ordinal(), LANGUAGE.SPANISH.ordinal());
        // For a fixed language, the confirm dialog follows the row tap directly, with no index
        // page in between.
        MyDialog.btnOK.performClick();
        // The choice is stored per user under "language" plus userId; -1 is the default when
        // nothing is stored yet, and the loop waits until it reads SPANISH.
        for (int i = 0; i < 30 && SharedPrefsUtil.getValue(activity, "language" + ProductRef.userId, -1) != LANGUAGE.SPANISH.ordinal(); i++)
            Host.run(200);
        assertEquals(LANGUAGE.SPANISH.ordinal(), SharedPrefsUtil.getValue(activity, "language" + ProductRef.userId, -1));
        // The fixed pack's folder is named by the LANGUAGE ordinal rather than by a number from
        // the server's index.
        File pack = new File(ProductRef.rawFileDir, String.valueOf(LANGUAGE.SPANISH.ordinal()));
        assertArrayEquals(plus, Files.readAllBytes(new File(pack, "001+.mp3").toPath()));
    }
}
