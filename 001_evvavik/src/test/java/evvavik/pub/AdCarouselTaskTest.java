package evvavik.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evvavik.com.mainpage.ProductRef;
import evvavik.servers.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class AdCarouselTaskTest {

    /** No ad yet keeps the old link; then the stored ad's link and image come through. */
    @Test
    public void fetchesTheChannelsAd() throws Exception {
        LocalServers servers = LocalServers.start();
        ProductRef.LINK = "old";
        new AdCarouselTask().doInBackground();
        assertEquals("old", ProductRef.LINK);

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        servers.ads.add("Head", "Spring", "http://shop.example/spring", png);
        new AdCarouselTask().doInBackground();
        assertEquals("http://shop.example/spring", ProductRef.LINK);
        InputStream in = new URL(ProductRef.IMAGE_URL).openStream();
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) image.write(b);
        assertArrayEquals(png, image.toByteArray());
    }
}
