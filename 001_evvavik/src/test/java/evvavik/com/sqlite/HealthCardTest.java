package evvavik.com.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HealthCardTest {
    /** A new card gets a row id; saving it again with that id updates the same row. */
    @Test
    public void savedCardIsFoundByIdAndCardId() {
        Context context = RuntimeEnvironment.getApplication();
        HealthCard saved = new HealthCard("Ming", "Wang", "TWN00040012345678", 1, 170, "1980-01-02").save(context);
        assertNotNull(saved.getId());

        HealthCard found = HealthCard.findById(context, saved.getId());
        assertEquals("TWN00040012345678", found.getCardId());
        assertEquals(Integer.valueOf(170), found.getHeight());

        new HealthCard(saved.getId(), "Ming", "Wang", "TWN00040012345678", 1, 172, "1980-01-02").save(context);
        assertEquals(Integer.valueOf(172), HealthCard.findByCardId(context, "TWN00040012345678").getHeight());
        assertNull(HealthCard.findByCardId(context, "TWN00040000000000"));
    }

    /** A DDC record points at its insurance card by id and type. */
    @Test
    public void recordReachesItsInsuranceCard() {
        Context context = RuntimeEnvironment.getApplication();
        InsuranceCard card = new InsuranceCard("A123456789", "王小明", "000012345678", "1980-3-5").save(context);
        DdcRecord record = new DdcRecord(card.getId(), DdcRecord.TYPE_INSURANCE_CARD, "SN1", new java.util.Date()).save(context);
        assertEquals("A123456789", DdcRecord.findById(context, record.getId()).getRocId(context));
    }
}
