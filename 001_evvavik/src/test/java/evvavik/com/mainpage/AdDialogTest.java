/*
 * Runs the whole app against local servers, plus an ad server of its own that serves one ad: a 12
 * by 7 red PNG with a link. The ad URL is put in a system property before the activity starts, and
 * the finally block puts the shared value back. The test waits for the ad image under the carousel
 * and checks its width. It then taps the image, finds the ACTION_VIEW intent carrying the ad's
 * link, and taps the carousel's front icon to reach the main page. Every wait is bounded, so a
 * missing view fails the test instead of hanging it.
 */
package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.servers.AdServer;
import evvavik.servers.LocalServers;
import evvavik.start.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AdDialogTest {

    @After
    public void closeApp() {
        // Stops the app after each test so that its threads and static state do not carry into the
        // next test.
        Run.stop();
    }

    /**
     * Sends a down and an up with the same time and point through dispatchTouchEvent, so the view
     * hierarchy handles the tap the way it would handle a finger.
     */
    private static void tap(EvvaVikActivity activity, int x, int y) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * From the start: the carousel fetches the ad and shows its image under the carousel,
     * whose front icon still opens its product; a tap on the image opens the ad's link.
     */
    @Test
    public void carouselShowsTheAdAndItsTapOpensTheLink() throws Exception {
        LocalServers.start();
        // an ad server of its own: the shared one has no ad for the other tests
        AdServer adServer = new AdServer();
        adServer.start();
        // Keeps the shared servers' ad URL so the finally block can restore it for the other
        // tests.
        String shared = System.getProperty("evvavik.ads.url");
        System.setProperty("evvavik.ads.url", adServer.url() + "/adv-api/channel/Head/ad");
        try {
            Bitmap picture = Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            // Registers the PNG bytes on the "Head" channel, the same channel as the path set in
            // the property above.
            adServer.add("Head", "Spring", "http://shop.example/spring", png.toByteArray());

            EvvaVikActivity activity = Run.start();
            // the carousel stays until tapped (the idle timer may have opened the thermometer page)
            SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null, STATUS.AUDIO_IDEL_TIME.ordinal(), 100000, 0));
            Host.run(1000);
            // Puts the screen back on the carousel, in case the idle timer moved it during
            // Host.run.
            ProductRef.screen_type = SCREEN_TYPE.PRODUCT.ordinal();
            assertTrue("the ad is shown", Run.until(() -> activity.findViewById(R.id.adImage) != null, 10000));
            ImageView image = (ImageView) activity.findViewById(R.id.adImage);
            assertTrue("its image came", Run.until(() -> image.getDrawable() != null, 10000));
            // A width of 12 proves that the drawable was decoded from this server's 12 by 7 PNG.
            assertEquals(12, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

            int[] at = new int[2];
            image.getLocationInWindow(at);
            tap(activity, at[0] + image.getWidth() / 2, at[1] + image.getHeight() / 2);
            Host.run(200);
            Intent view;
            // Skips any other started activities until one has ACTION_VIEW; if none has it, view
            // ends as null and the next line fails.
            do view = shadowOf(activity.getApplication()).getNextStartedActivity();
            while (view != null && !Intent.ACTION_VIEW.equals(view.getAction()));
            assertEquals("http://shop.example/spring", view.getDataString());

            // The front icon's rectangle is only tapped once the carousel has stopped turning.
            assertTrue(Run.until(() -> !ProductRef.isProductRot, 4000));
            tap(activity, Evvavik.buttomRcct[0].centerX(), Evvavik.buttomRcct[0].centerY());
            assertTrue(Run.until(() -> ProductRef.screen_type == SCREEN_TYPE.MAIN.ordinal(), 4000));
        } finally {
            System.setProperty("evvavik.ads.url", shared);
            adServer.stop();
            // Clears the ad's static image URL and link so that later tests see no ad.
            ProductRef.IMAGE_URL = ProductRef.LINK = null;
        }
    }
}
