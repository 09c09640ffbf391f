/*
 * Drives the app UI through the Nav helpers, started as OUWATCH on a 480x800 mdpi screen, from
 * device settings into the product selector and back out with a confirm. The selection is cleared
 * first, so the saved value holds only the one ticked row. Nav.stop after each test shuts the app
 * down.
 */
package evvavik.kw;

import static org.junit.Assert.assertEquals;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.start.Host;
import evvavik.start.Nav;
import evvavik.ui.transfer.AllTransfer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ProductSelectorPageTest {

    @After
    public void closeApp() {
        Nav.stop();
    }

    /** OUWATCH device settings -> product row opens the selector; a row ticked is saved by the bar's confirm. */
    @Test
    public void selectorTicksAProduct() throws Exception {
        EvvaVikActivity activity = Nav.start(PID.OUWATCH);
        KwRef.setSelectedProduct("");
        Nav.press(activity, R.drawable.view_data_set);
        assertEquals(SCREEN_TYPE.INIT_SETTING, Nav.screen());
        activity.getListView().performItemClick(null, AllTransfer.INIT_ITEM.PRODUCT.ordinal(), 0);
        // Lets delayed work run, so the selector screen is up before it is checked.
        Host.run(700);
        assertEquals(SCREEN_TYPE.PRODUCT_SELECTOR, Nav.screen());
        // Rows are clicked by enum ordinal, so ENTRY order has to match the list order.
        activity.getListView().performItemClick(null, ProductSelectorPage.ENTRY.KP.ordinal(), 0);
        Nav.press(activity, R.drawable.ok);
        assertEquals("KP,", KwRef.getSelectedProduct());
    }
}
