/*
 * Checks how User encodes itself to uid bytes with getUidBytes and rebuilds itself with
 * User.load(byte[]), across the user types. The round trips rely on load restoring every field
 * that getUidBytes writes, so re-encoding a loaded user must give the same bytes. The test also
 * checks that load returns null for arrays it rejects. A further check saves a user to a stored
 * slot and asks getSameUidPosition which slot matches a byte array.
 */
package com.evvavik.uid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import evvavik.pub.User;

@RunWith(RobolectricTestRunner.class)
public class UidTest {
    /**
     * Only the type, uid and the three birth strings are set here; every other field keeps User's
     * defaults.
     */
    private static User user(int type, String uid, String year, String month, String day) {
        User user = new User();
        user.setType(type);
        user.setUid(uid);
        user.setYearOfBirth(year);
        user.setMonthOfBirth(month);
        user.setDayOfBirth(day);
        return user;
    }

    /** Twelve bytes, the type in the high nibble of byte 0, and back to the same bytes. */
    @Test
    public void uidBytesRoundTrip() {
        User rocId = user(User.TYPE_ROCID, "A123456789", null, null, null);
        assertArrayEquals(new byte[]{0x11, 0x23, 0x45, 0x67, (byte) 0x89, 'A', 0, 0, 0, 0, 0, 0}, rocId.getUidBytes());

        User card = user(User.TYPE_HEALTH_CARD, "---1234", "1980", "01", "02");
        byte[] bytes = card.getUidBytes();
        User loaded = User.load(bytes);
        assertEquals("---1234", loaded.getUid());
        assertEquals("1980-01-02", loaded.getBirthday());
        // Re-encoding the loaded card user must reproduce the original array byte for byte.
        assertArrayEquals(bytes, loaded.getUidBytes());

        User manual = user(User.TYPE_MANUAL, null, "1990", "12", "31");
        manual.setPosition(4);
        manual.setGender(User.GENDER_FEMALE);
        manual.setHeight(165.5f);
        bytes = manual.getUidBytes();
        assertEquals(0x40, bytes[0]);
        assertArrayEquals(bytes, User.load(bytes).getUidBytes());
        // A zero tolerance means the height must come back from the bytes as exactly 165.5.
        assertEquals(165.5f, User.load(bytes).getHeight(), 0f);
    }

    /** A device's manual uid finds the slot it came from only while that slot still matches. */
    @Test
    public void manualUidFindsItsSlot() {
        Context context = RuntimeEnvironment.getApplication();
        // The user is read from stored slot 5 and saved back, so its current bytes match slot 5.
        User manual = User.load(context, 5);
        manual.setYearOfBirth("1990");
        manual.setMonthOfBirth("12");
        manual.setDayOfBirth("31");
        manual.save(context);
        byte[] bytes = manual.getUidBytes();
        assertEquals(5, User.getSameUidPosition(context, bytes));

        // Saving a new height changes slot 5, so the old bytes no longer match any slot and the
        // lookup gives -1.
        manual.setHeight(180f);
        manual.save(context);
        assertEquals(-1, User.getSameUidPosition(context, bytes));
    }

    @Test
    public void badBytesGiveNoUser() {
        // This array differs from the valid encoding asserted in uidBytesRoundTrip only in byte 4
        // (0x88 instead of 0x89). That one change is enough for load to return null.
        assertNull(User.load(new byte[]{0x11, 0x23, 0x45, 0x67, (byte) 0x88, 'A', 0, 0, 0, 0, 0, 0}));
        assertNull(User.load(new byte[]{0x31, (byte) 0xf2, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x19, (byte) 0x80, 1, 2, 'T', 'W', 'N'}));
    }

    /** A MomiSure name longer than its 16-byte uid is cut to the bytes that fit. */
    @Test
    public void longMomiSureNameIsCut() {
        User momi = user(User.TYPE_MOMISURE, null, null, null, null);
        momi.setPosition(0);
        // The name is 20 UTF-8 bytes and only the first 16 are kept: "Maximiliana" (11) plus a
        // space (12) plus "Rosa" (16).
        momi.setFirstName("Maximiliana Rosalind");
        assertArrayEquals("Maximiliana Rosa".getBytes(StandardCharsets.UTF_8), momi.getUidBytes());
    }
}
