/*
 * Checks HealthCard, InsuranceCard and DdcRecord against the app database. save returns the stored
 * object with its row id, and the find methods read rows back by id or by card id.
 * HealthCard.format turns a 64-byte card block into a card, or into null.
 */
package evvavik.com.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HealthCardTest {
    /** A new card gets a row id; saving it again with that id updates the same row. */
    @Test
    public void savedCardIsFoundByIdAndCardId() {
        Context context = RuntimeEnvironment.getApplication();
        // With no id given, save inserts a new row and fills in its id.
        HealthCard saved = new HealthCard("Ming", "Wang", "TWN00040012345678", 1, 170, "1980-01-02").save(context);
        assertNotNull(saved.getId());

        HealthCard found = HealthCard.findById(context, saved.getId());
        assertEquals("TWN00040012345678", found.getCardId());
        // Integer.valueOf keeps both sides as Integer objects, matching the type that getHeight
        // returns.
        assertEquals(Integer.valueOf(170), found.getHeight());

        // This card has the same id as the saved one, so the row is updated and findByCardId now
        // gives 172.
        new HealthCard(saved.getId(), "Ming", "Wang", "TWN00040012345678", 1, 172, "1980-01-02").save(context);
        assertEquals(Integer.valueOf(172), HealthCard.findByCardId(context, "TWN00040012345678").getHeight());
        // An unknown card id gives null rather than an exception.
        assertNull(HealthCard.findByCardId(context, "TWN00040000000000"));
    }

    /** A DDC record points at its insurance card by id and type. */
    @Test
    public void recordReachesItsInsuranceCard() {
        Context context = RuntimeEnvironment.getApplication();
        InsuranceCard card = new InsuranceCard("A123456789", "王小明", "000012345678", "1980-3-5").save(context);
        // The record keeps only the card's row id and TYPE_INSURANCE_CARD; getRocId follows them
        // back to the card's id number.
        DdcRecord record = new DdcRecord(card.getId(), DdcRecord.TYPE_INSURANCE_CARD, "SN1", new java.util.Date()).save(context);
        assertEquals("A123456789", DdcRecord.findById(context, record.getId()).getRocId(context));
    }

    /** A card block whose name area holds no name lengths is refused, not read. */
    @Test
    public void blankNameAreaGivesNoCard() {
        // The block gets a country code at offset 8, packed bytes at 11 and 60, name lengths at 20
        // and 21, and the name text from 22.
        byte[] block = new byte[64];
        block[0] = '1';
        block[2] = (byte) 170;
        System.arraycopy("TWN".getBytes(StandardCharsets.US_ASCII), 0, block, 8, 3);
        System.arraycopy(new byte[]{0x00, 0x04, 0x00, 0x12, 0x34, 0x56, 0x78}, 0, block, 11, 7);
        System.arraycopy(new byte[]{0x19, (byte) 0x80, 0x01, 0x02}, 0, block, 60, 4);
        block[20] = 9;
        block[21] = 4;
        System.arraycopy("MingWang".getBytes(StandardCharsets.US_ASCII), 0, block, 22, 8);
        // The length 4 in byte 21 matches the four letters of the asserted last name.
        assertEquals("Wang", HealthCard.format(block).getLastName());

        // With both name lengths at zero, format returns null rather than a card with empty names.
        block[20] = 0;
        block[21] = 0;
        assertNull(HealthCard.format(block));
    }
}
