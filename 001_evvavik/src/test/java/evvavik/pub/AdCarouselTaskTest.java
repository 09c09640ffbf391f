package evvavik.pub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evvavik.com.mainpage.ProductRef;
import evvavik.servers.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class AdCarouselTaskTest {

    /**
     * No ad on the (shared, empty) server keeps the old link. A fetched ad is the job test's
     * (AdDialogTest), on an ad server of its own: an ad here would show in every later app start.
     */
    @Test
    public void noAdKeepsTheOldLink() throws Exception {
        LocalServers.start();
        ProductRef.LINK = "old";
        new AdCarouselTask().doInBackground();
        assertEquals("old", ProductRef.LINK);
        ProductRef.LINK = null;
    }
}
