package evvavik.ui.result;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

@RunWith(RobolectricTestRunner.class)
public class KdResultTest {

    /** The range of the reading depends on the product: a DTT reads 35.0 to 42.0 ℃ only. */
    @Test
    public void rangeFollowsProduct() {
        ProductRef.Scale = true;
        KdRef.setProduct(KdRef.PRODUCT.DTT);
        assertEquals(" L/ ", KdResult.valueText(340, 932));
        assertEquals("36.6", KdResult.valueText(366, 979));
        KdRef.setProduct(KdRef.PRODUCT.NFC);
        assertEquals("34.0", KdResult.valueText(340, 932));
        ProductRef.Scale = false;
        assertEquals(" H/ ", KdResult.valueText(440, 1112));
    }
}
