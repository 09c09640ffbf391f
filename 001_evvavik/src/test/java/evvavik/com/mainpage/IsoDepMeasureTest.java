package evvavik.com.mainpage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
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
import org.robolectric.shadows.ShadowIsoDep;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.nfc.SPW41004B;
import evvavik.com.frame.MyDialog;
import evvavik.devices.IsoDepCard;
import evvavik.kd.KdRef;
import evvavik.pub.POP;
import evvavik.pub.User;

/**
 * ISO-DEP: the KD NFC thermometer held to the phone; its reading goes through isodepIntent and
 * NFCAReadTask to the result page, the database, the history and the voice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = IsoDepMeasureTest.CardLink.class)
public class IsoDepMeasureTest {

    /** The phone's ISO-DEP link: each frame goes to the card in the field. */
    @Implements(IsoDep.class)
    public static class CardLink extends ShadowIsoDep {
        static IsoDepCard card;

        @Implementation
        @Override
        protected byte[] transceive(byte[] data) {
            return card.transceive(data);
        }
    }

    @After
    public void stop() {
        Run.stop();
    }

    @Test
    public void kdNfcReadingIsShownSavedListedAndSpoken() throws Exception {
        IsoDepCard card = new IsoDepCard(0x60, 512);
        card.setKdReading(new byte[12], 3675, true, true);
        CardLink.card = card;

        EvvaVikActivity a = Run.start();
        // the card is held to the phone once the idle carousel has given way to a product page
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.MAIN.ordinal(), 5000));
        Tag t = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0);
        // the read switches to the result screen between frames (doDraw holds the activity)
        synchronized (a) {
            a.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, t));
            assertTrue(Run.until(() -> ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal(), 10000));
        }
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.RESULT.ordinal(), 10000));
        assertEquals(PID.KD.ordinal(), ProductRef.select_type);
        assertEquals(367, ProductRef.Systolic);
        assertEquals(Collections.singletonList(367), Run.column(KdRef.getDatabaseName() + "0", "resultdata", "systonic"));
        assertTrue(Run.until(() -> !Run.spoken.isEmpty(), 5000));

        a.function_1();
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.HISTORY.ordinal(), 3000));
        assertEquals(1, a.getListAdapter().getCount());
    }

    /**
     * Coded data: a misread high half of 36.5 and its low half fail the check together; the next
     * frame, 37.0, is read from its own two halves.
     */
    @Test
    public void halfOfAFrameFailingItsCheckIsNotPairedWithTheNextFrame() throws Exception {
        final int[] symbol = {1800, 2400, 3000, 3700};
        final ArrayDeque<Integer> b1 = new ArrayDeque<>();
        for (int[] half : new int[][]{{2, 1, 0, 0, 0, 1, 0, 0}, {3, 2, 0, 3, 2, 1, 0, 0},
                {3, 1, 0, 0, 1, 0, 0, 0}, {3, 2, 0, 3, 3, 0, 0, 0}}) {
            b1.add(5000);   // full reference
            b1.add(1000);   // null
            for (int d : half)
                b1.add(symbol[d]);
        }
        CardLink.card = new IsoDepCard(0x60, 512) {
            @Override
            public byte[] transceive(byte[] f) {
                setSensorCounts(100, 8191, b1.isEmpty() ? 0 : b1.poll());
                return super.transceive(f);
            }
        };
        // the decoder state as NFCAReadTask.onPreExecute sets it
        SPW41004B.getByte = new int[10];
        SPW41004B.ReceiveBytes = 0;
        SPW41004B.highByteCheck = false;
        SPW41004B.lowByteCheck = false;
        SPW41004B.preBitFull = false;
        Tag t = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0);

        int[] sum = null;
        while (sum == null && !b1.isEmpty())
            sum = SPW41004B.pollTag(t, IsoDep.get(t));
        assertArrayEquals(new int[]{3, 7, 0}, new int[]{sum[4], sum[5], sum[6]});
    }

    /** The thermometer held to the phone while a user is being edited: the user is saved and the thermometer takes its id. */
    @Test
    public void tapWhileEditingAUserWritesItsId() throws Exception {
        IsoDepCard card = new IsoDepCard(0x62, 512);
        CardLink.card = card;
        EvvaVikActivity a = Run.start();
        assertTrue(Run.until(() -> ProductRef.pre_screen_type == SCREEN_TYPE.MAIN.ordinal(), 5000));
        ProductRef.pos = 0;
        a.errDialog(POP.USERID_SETTING.ordinal());
        MyDialog.firstNameEdit.setText("Amy");
        Tag t = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0);
        a.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, t));
        assertTrue(Run.until(() -> "Amy".equals(User.load(a, 0).getFirstName())
                && Arrays.equals(User.load(a, 0).getUidBytes(), card.getIdtId()), 10000));
    }
}
