package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Collections;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.devices.NfcVTag;

/**
 * NFC-V: a thermometer's tag comes to the running activity as a tech-discovered intent; the last
 * reading in its memory goes to the result page, the database, the history and the voice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = NfcVMeasureTest.TagLink.class)
public class NfcVMeasureTest {

    /** The phone's NFC-V link: each request frame goes to the tag in the field. */
    @Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
    public static class TagLink {
        static NfcVTag tag;

        @Implementation
        protected void connect() {
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected byte[] transceive(byte[] data, boolean raw) {
            return tag.transceive(data);
        }
    }

    @After
    public void stop() {
        Run.stop();
    }

    /** The tag whose UID begins with the given byte is held to the phone. */
    private static void hold(EvvaVikActivity a, byte uid0) {
        Tag t = Tag.createMockTag(new byte[]{uid0, 0x04, 0x03, 0x02, 0x01, 0x5A, 0x02, (byte) 0xE0},
                new int[]{TagTechnology.NFC_V}, new Bundle[]{new Bundle()}, 0);
        a.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, t));
    }

    @Test
    public void kiLastReadingIsShownSavedListedAndSpoken() throws Exception {
        NfcVTag tag = NfcVTag.m24lr04e(0x0102030405L);
        // one user, ten records from byte 160 (block 40); record 1 is the newest (pointer 1)
        tag.layHeader(NfcVTag.KI, 0, 10, 1, 0, 160, 1);
        tag.layPointer(0, 1);
        // the device's password 1 is the one the app presents
        tag.setPassword(1, Arrays.copyOf(APP.code[1], 4));
        tag.layModelName("KI-8130");
        // 2024-03-15 08:30, forehead (type 15), 36.60 (block 17: Celsius)
        tag.layRecord(160, 10, 1, 1, new byte[]{24, 3, 15, 8, 30, 15, 0x0E, 0x4C});
        TagLink.tag = tag;

        EvvaVikActivity a = Run.start();
        // the tag is held to the phone once the idle carousel has given way to a product page
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.MAIN.ordinal(), 5000));
        hold(a, (byte) 0x05);

        assertTrue(Run.until(() -> ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()
                && !ProductRef.isReadNFCV, 10000));
        assertEquals(PID.KI.ordinal(), ProductRef.select_type);
        assertEquals(366, ProductRef.Systolic);
        assertEquals(Collections.singletonList(366), Run.column("ki_result_data_db_FOREHEAD0", "resultdata", "systonic"));
        assertTrue(Run.until(() -> !Run.spoken.isEmpty(), 5000));

        a.function_1();
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.HISTORY.ordinal(), 10000));
        assertEquals(1, a.getListAdapter().getCount());
    }

    @Test
    public void ouwatchCardsLastKpRecordIsShownAndSpoken() throws Exception {
        NfcVTag tag = NfcVTag.m24lr04e(0x0102030406L);
        // one user, KP records from byte 160 (block 40); the KP pointer holds two records
        tag.layHeader(NfcVTag.OUWATCH, 0, 10, 1, 0, 160, 1);
        tag.layPointer(0, 2);
        tag.setPassword(1, Arrays.copyOf(APP.code[1], 4));
        tag.layRecord(160, 10, 1, 1, new byte[]{24, 3, 15, 8, 30, (byte) 133, 84, 66});
        tag.layRecord(160, 10, 1, 2, new byte[]{24, 3, 16, 9, 10, (byte) 141, 92, 74});
        TagLink.tag = tag;

        EvvaVikActivity a = Run.start();
        // the card is held to the phone once the idle carousel has given way to a product page
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.MAIN.ordinal(), 5000));
        hold(a, (byte) 0x06);

        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.RESULT.ordinal()
                && !ProductRef.isReadNFCV, 10000));
        assertEquals(PID.KP.ordinal(), ProductRef.select_type);
        assertEquals(141, ProductRef.Systolic);
        assertEquals(Arrays.asList(133, 141), Run.column("result_data_db_0", "resultdata", "systonic"));
        assertTrue(Run.until(() -> !Run.spoken.isEmpty(), 5000));
    }
}
