package evvavik.ui.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.servers.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    /** The privacy text is saved where the Privacy page reads it; an HTTP error is reported, not saved. */
    @Test
    public void privacyTextIsSavedOrTheErrorReported() throws Exception {
        LocalServers servers = LocalServers.start();
        Context context = RuntimeEnvironment.getApplication();
        ProductRef.rawFileDir = context.getFilesDir().getPath();
        String url = servers.registration.url() + "/privacy.txt";
        assertEquals("Server returned HTTP 404 Not Found", new DownloadTask(context).doInBackground(url));

        servers.registration.setPrivacyText("We keep your readings on this phone.");
        ProductRef.screen_type = SCREEN_TYPE.LANGUAGE.ordinal();
        assertNull(new DownloadTask(context).doInBackground(url));
        // the privacy page opens on the main thread (onPostExecute), not amid a refresh pass
        assertEquals(SCREEN_TYPE.LANGUAGE.ordinal(), ProductRef.screen_type);
        assertEquals("We keep your readings on this phone.", new String(Files.readAllBytes(Paths.get(ProductRef.Privacy_Path)), "UTF-8"));
    }
}
