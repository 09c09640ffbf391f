/*
 * Robolectric tests of saving and loading the User slot store. Each test builds a user through the
 * user helper: it loads a slot, then sets the type and uid, then adds name and birth fields. It
 * then checks what save accepts and what load returns for that slot. The cases are a full round
 * trip of an ID-type user, a rejected uid that leaves the slot empty, and a health card that save
 * refuses except in read-back mode.
 */
package evvavik.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * Robolectric's application context; every load and save in these tests goes through it, so a
     * slot saved earlier in a test is there to load later in it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** As the dialogs do: the slot is loaded (and so upgraded) before it is changed and saved. */
    private User user(int position, int type, String uid) {
        User user = User.load(context, position);
        user.setType(type);
        user.setUid(uid);
        return user;
    }

    @Test
    public void rocIdUserIsSavedAndReadBack() {
        User user = user(1, User.TYPE_ROCID, "A123456789");
        user.setFirstName("Ming");
        user.setYearOfBirth("1980");
        user.setMonthOfBirth("1");
        user.setDayOfBirth("2");
        assertTrue(user.save(context));

        User loaded = User.load(context, 1);
        assertEquals(User.TYPE_ROCID, loaded.getType());
        assertEquals("A123456789", loaded.getUid());
        // Month "1" and day "2" come back zero-padded as "1980-01-02", so getBirthday builds the
        // date from the parts rather than echoing them.
        assertEquals("1980-01-02", loaded.getBirthday());
        // Looking up the saved uid's bytes finds slot 1, the slot the user was saved to.
        assertEquals(1, User.getSameUidPosition(context, user.getUidBytes()));
    }

    @Test
    public void badRocIdIsNotSaved() {
        // This uid differs from the accepted one only in its last character, and save returns
        // false for it.
        assertFalse(user(2, User.TYPE_ROCID, "A123456788").save(context));
        // A refused save stores nothing: the slot loads with a null uid.
        assertNull(User.load(context, 2).getUid());
    }

    /** A health card read back from a device has no name yet; only the dialog asks for one. */
    @Test
    public void healthCardNeedsNameOnlyInDialog() {
        User user = user(3, User.TYPE_HEALTH_CARD, "TWN412345678");
        user.setYearOfBirth("1980");
        user.setMonthOfBirth("01");
        user.setDayOfBirth("02");
        // With no mode given, save refuses the health card, which has no first name set;
        // MODE_READBACK accepts the same user.
        assertFalse(user.save(context));
        assertTrue(user.save(context, User.MODE_READBACK));
    }
}
