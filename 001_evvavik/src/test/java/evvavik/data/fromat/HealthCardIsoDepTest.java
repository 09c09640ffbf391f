/*
 * Checks that HealthCardFormat decodes each card field from raw blocks that
 * SP_NFCCommand.ReadBlock reads off a simulated card. A Robolectric shadow replaces
 * IsoDep.transceive, so every frame the read path sends goes to a static IsoDepCard. The test
 * fills that card with a health-card layout and builds a mock tag that offers only ISO_DEP. It
 * then reads four block ranges in order, passes each to its matching setter, and checks the parsed
 * getters.
 */
package evvavik.data.fromat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import evvavik.com.nfc.SP_NFCCommand;
import evvavik.devices.IsoDepCard;

/** A health card read block by block over ISO-DEP, as the NFC-A task reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HealthCardIsoDepTest.CardIsoDep.class)
public class HealthCardIsoDepTest {

    /** Hands each IsoDep frame to the card. */
    @Implements(IsoDep.class)
    public static class CardIsoDep extends ShadowIsoDep {
        /**
         * Static because Robolectric creates the shadow instance itself; the test must set it
         * before any read, since transceive dereferences it.
         */
        static IsoDepCard card;

        @Implementation
        @Override
        protected byte[] transceive(byte[] data) {
            return card.transceive(data);
        }
    }

    @Test
    public void cardFieldsComeFromTheBlocks() {
        // Fresh card per run, so blocks laid by another test cannot leak into this one.
        CardIsoDep.card = new IsoDepCard(0x80, 512);
        CardIsoDep.card.layHealthCard("TWN", "12345678901234", "Mei", "Lin", 2, 163, "19800704");
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0L);

        HealthCardFormat card = new HealthCardFormat();
        assertTrue(card.setCardId(SP_NFCCommand.ReadBlock(0, 3, tag)));
        assertTrue(card.setName(SP_NFCCommand.ReadBlock(3, 10, tag)));
        assertTrue(card.setGenderAndHeight(SP_NFCCommand.ReadBlock(13, 1, tag)));
        assertTrue(card.setBirthday(SP_NFCCommand.ReadBlock(17, 1, tag)));

        // The 14-character number splits into a 4-character group and a 10-character serial:
        // 12345678901234 gives 1234 and 5678901234.
        assertEquals("1234", card.getGroup());
        assertEquals("5678901234", card.getSn());
        assertEquals("Mei", card.getFirstName());
        assertEquals("Lin", card.getLastName());
        assertEquals(2, card.getGender());
        assertEquals("163", card.getHeight());
        assertEquals("1980", card.getYearOfBirth());
    }
}
