package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

import evvavik.PID;
import evvavik.pub.AdCarouselTask;
import evvavik.servers.AdServer;
import evvavik.servers.LocalServers;
import evvavik.start.Host;
import evvavik.start.Nav;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AdDialogTest {

    @After
    public void closeApp() {
        Nav.stop();
    }

    /** Nothing in the app opens the ad: the carousel task fetches it, the ad fragment shows its image and opens its link. */
    @Test
    public void adImageIsShownAndOpensTheLink() throws Exception {
        LocalServers.start();
        // an ad server of its own: the shared one starts with no ad for the other tests
        AdServer adServer = new AdServer();
        adServer.start();
        String shared = System.getProperty("evvavik.ads.url");
        System.setProperty("evvavik.ads.url", adServer.url() + "/adv-api/channel/Head/ad");
        try {
            Bitmap picture = Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            adServer.add("Head", "Spring", "http://shop.example/spring", png.toByteArray());

            EvvaVikActivity activity = Nav.start(PID.KP);
            new AdCarouselTask().execute().get();
            EvvaVikActivity.AdDialog ad = EvvaVikActivity.AdDialog.newInstance();
            activity.getFragmentManager().beginTransaction().add(ad, EvvaVikActivity.AdDialog.TAG).commit();
            activity.getFragmentManager().executePendingTransactions();
            ImageView image = (ImageView) ad.getView().findViewById(R.id.adImage);
            for (int i = 0; i < 30 && image.getDrawable() == null; i++) Host.run(200);
            assertNotNull(image.getDrawable());
            assertEquals(12, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

            image.performClick();
            Intent view;
            do view = shadowOf(activity.getApplication()).getNextStartedActivity();
            while (view != null && !Intent.ACTION_VIEW.equals(view.getAction()));
            assertEquals("http://shop.example/spring", view.getDataString());
        } finally {
            System.setProperty("evvavik.ads.url", shared);
            adServer.stop();
        }
    }
}
