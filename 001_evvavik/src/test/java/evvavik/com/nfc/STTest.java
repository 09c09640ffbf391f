/*
 * Runs ST's NFC-V reads, writes and device checks against an in-memory NfcVTag. ShadowNfcV
 * replaces the platform tag technology, so each transceive frame goes to the static tag and is
 * counted in requests. Before each test, a mock Tag becomes the application's current tag and its
 * system info is decoded into the DataDevice, which the ST calls use. The tests then write bytes
 * straight into the tag and read them back through ST.
 */
package evvavik.com.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import evvavik.NFCV;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.CardFormat;
import evvavik.data.fromat.KpFromat;
import evvavik.devices.NfcVTag;
import evvavik.ou21010518.DBConnection4Lock;
import evvavik.ou21010518.DataDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = STTest.ShadowNfcV.class)
public class STTest {
    /**
     * Static so that the shadow, which Robolectric creates itself, can reach the tag; each test's
     * setup replaces it.
     */
    static NfcVTag tag;
    /**
     * Counts transceive calls; the retry test resets it before reading.
     */
    static int requests;
    private DataDevice device;

    /** Hands the phone's NFC-V frames to the tag; a tag out of the field is lost. */
    @Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
    public static class ShadowNfcV {
        /**
         * connect and close do nothing, so the mock Tag's technology works without a radio.
         */
        @Implementation
        protected void connect() {
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected byte[] transceive(byte[] data, boolean raw) throws TagLostException {
            // A null answer from NfcVTag means the tag is out of the field, so it becomes the
            // TagLostException that the platform throws.
            requests++;
            byte[] answer = tag.transceive(data);
            if (answer == null)
                throw new TagLostException();
            return answer;
        }
    }

    /** What the main activity's nfcvIntent does with a new tag. */
    @Before
    public void systemInfo() {
        tag = NfcVTag.m24lr04e(0x0102030405L);
        device = (DataDevice) RuntimeEnvironment.getApplication();
        // An eight-byte zero id and the NFC_V technology with empty extras make up the Tag that ST
        // addresses.
        Tag t = Tag.createMockTag(new byte[8], new int[]{TagTechnology.NFC_V}, new Bundle[]{new Bundle()}, 0);
        device.setCurrentTag(t);
        // The answer is kept statically on ST, and DecodeGetSystemInfoResponse reads it into the
        // device.
        ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(t, device);
        assertTrue(ST.DecodeGetSystemInfoResponse(device));
        assertEquals("M24LR04E", device.getProductName());
    }

    /** A KP record across a sector boundary is read and decoded. */
    @Test
    public void kpRecordReadFromTag() {
        // The record starts at block 31 and is read back as two blocks. Each asserted field comes
        // from these eight bytes.
        tag.write(31, new byte[]{24, 3, 15, 8, (byte) (0x80 | 30), 9, 85, 72});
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
        requests = 0;
        // blockCount is one past the last block, so the read is refused. Byte 0 is the error flag
        // 0x01 and byte 1 is the code 0x10.
        byte[] answer = ST.ReadBlock(tag.blockCount(), 1, device);
        assertEquals(0x01, answer[0]);
        assertEquals(0x10, answer[1]);
        // Eleven frames in all: the first read and ten retries of the refused one.
        assertEquals(11, requests);
        // From here on, transceive gets null and throws, and ReadBlock reports this as
        // UnexpectedNfcException.
        tag.setPresent(false);
        try {
            ST.ReadBlock(20, 2, device);
            fail();
        } catch (UnexpectedNfcException expected) {
        }
    }

    /** The hospital write of a national ID to block 10 reads back as the card in card mode. */
    @Test
    public void cardIdWrittenThenRead() {
        // The value's bits from 27 up are zero here. Block 11 is then filled by hand, and five
        // blocks from 10 are decoded as a card.
        assertTrue(ST.WriteBlock(10, (0 << 27) | 12345678, device));
        tag.write(11, new byte[]{(byte) 0xA4, (byte) 0xFD, 0x00});
        CardFormat card = new CardFormat(ST.ReadBlock(10, 5, device));
        assertTrue(card.isValided());
        assertEquals("A123456789", card.getCard_id());
        assertEquals("\u738b", card.getName());
    }

    /** A tag whose system info cannot be decoded (M24LR16E without two-byte addresses) fails the check. */
    @Test
    public void undecodableTagFailsCheck() {
        // Replaces only the tag that the shadow talks to; the device keeps its current Tag, so
        // only the system info answer changes.
        tag = new NfcVTag(new byte[]{(byte) 0xE0, 0x02, 0x4C, 0, 0, 0, 0, 1}, 512, false);
        ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(device.getCurrentTag(), device);
        assertFalse(ST.checkDevice(1, device));
    }

    /** A known lock that never takes the key command: the key setting ends as failed. */
    @Test
    public void keyCommandNeverTakenFails() throws Exception {
        // The tag reports this key info, and a matching serial is saved in the lock database so
        // the lock is known.
        tag.layKeyInfo(1, 0, new byte[]{0x15, (byte) 0x90, 1, 2});
        ContentValues key = new ContentValues();
        key.put("ksySN", "15900102");
        DBConnection4Lock.saveDb(RuntimeEnvironment.getApplication(), key, "result_data_db_key");
        // The activity is built but not created. ReadMemory uses it together with the phone state
        // permission and the device id set below.
        EvvaVikActivity activity = Robolectric.buildActivity(EvvaVikActivity.class).get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        ProductRef.password = "1234";
        ReadMemory memory = new ReadMemory(activity, device);
        NFCV[] result = new NFCV[1];
        // result runs on a daemon thread, and join waits at most 30 s. If it times out, result[0]
        // stays null and the assertion fails instead of the test hanging.
        Thread reader = new Thread(() -> result[0] = memory.result());
        reader.setDaemon(true);
        reader.start();
        reader.join(30000);
        assertEquals(NFCV.KEY_SET_FAIL, result[0]);
    }
}
