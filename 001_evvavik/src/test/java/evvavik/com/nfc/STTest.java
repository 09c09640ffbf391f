package evvavik.com.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.nfc.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import evvavik.data.fromat.CardFormat;
import evvavik.data.fromat.KpFromat;
import evvavik.ou21010518.DataDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeNfcV.Shadow.class)
public class STTest {
    private final FakeNfcV fake = new FakeNfcV();
    private DataDevice device;

    /** What the main activity's nfcvIntent does with a new tag. */
    @Before
    public void systemInfo() {
        device = (DataDevice) RuntimeEnvironment.getApplication();
        Tag tag = fake.tag();
        device.setCurrentTag(tag);
        ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(tag, device);
        assertTrue(ST.DecodeGetSystemInfoResponse(device));
        assertEquals("M24LR04E", device.getProductName());
    }

    /** A KP record across a sector boundary is read in two requests and decoded. */
    @Test
    public void kpRecordReadFromTag() {
        byte[] record = {24, 3, 15, 8, (byte) (0x80 | 30), 9, 85, 72};
        System.arraycopy(record, 0, fake.memory, 31 * 4, 8);
        KpFromat kp = new KpFromat(ST.ReadBlock(31, 2, device));
        assertTrue(kp.isValided());
        assertEquals(265, kp.getSystolic());
        assertEquals(85, kp.getDiastolic());
        assertEquals(72, kp.getPulse());
        assertTrue(kp.isIPD());
        assertEquals(30, kp.getDate().getMinutes());
    }

    /** An error status is retried, then handed back; a lost tag is an UnexpectedNfcException. */
    @Test
    public void statusByteOfRefusedAndLostReads() {
        fake.refuseReads = 0x12;
        fake.requests = 0;
        byte[] answer = ST.ReadBlock(20, 1, device);
        assertEquals(0x01, answer[0]);
        assertEquals(0x12, answer[1]);
        assertEquals(11, fake.requests);
        fake.lost = true;
        try {
            ST.ReadBlock(20, 2, device);
            fail();
        } catch (UnexpectedNfcException expected) {
        }
    }

    /** The hospital write of a national ID to block 10 reads back as the card in card mode. */
    @Test
    public void cardIdWrittenThenRead() {
        assertTrue(ST.WriteBlock(10, (0 << 27) | 12345678, device));
        byte[] name = {(byte) 0xA4, (byte) 0xFD, 0x00};
        System.arraycopy(name, 0, fake.memory, 11 * 4, name.length);
        CardFormat card = new CardFormat(ST.ReadBlock(10, 5, device));
        assertTrue(card.isValided());
        assertEquals("A123456789", card.getCard_id());
        assertEquals("\u738b", card.getName());
    }
}
