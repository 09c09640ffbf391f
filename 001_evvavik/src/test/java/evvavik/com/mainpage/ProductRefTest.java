package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductRefTest {
    @After
    public void resetUnit() {
        ProductRef.iWeiUnitShow = 0;
    }

    /** Weights are kept in tenths of a kg and shown in the chosen unit; manual entries go back to kg. */
    @Test
    public void weightFollowsChosenUnitAndConvertsBack() {
        ProductRef.iWeiUnitShow = 1; // lb
        assertEquals(1543, ProductRef.getWeight(700));          // 70.0 kg -> 154.3 lb
        assertEquals(70.0, ProductRef.getWeightKg(154.3240), 0.001);
        ProductRef.iWeiUnitShow = 2; // st
        assertEquals(11.02, ProductRef.getWeight(70.0), 0.01);
        assertEquals(70.0, ProductRef.getWeightKg(ProductRef.getWeight(70.0)), 1e-9);
        ProductRef.iWeiUnitShow = 0;
        assertEquals(700, ProductRef.getWeight(700));
    }
}
