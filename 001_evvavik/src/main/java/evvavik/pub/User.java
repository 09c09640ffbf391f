/*
 * Models one user profile kept in a numbered slot, stored in the SharedPreferences file "User"
 * plus the slot position, and converts it between that stored form, a 12-byte uid, and a health
 * card record. load(Context, int) first runs onUpgrade to bring the slot to the current schema,
 * then reads every field. save checks the fields required for the user type, writes them all back,
 * and raises the global user count so the slot is counted. The birth date is held as three
 * zero-padded parts that getBirthday joins as year-month-day. The static helpers scan slots 0 to
 * count-1 to find an empty user or one that matches a uid, and setCurrentUser publishes the chosen
 * slot through ProductRef statics and the "userid" preference.
 */
package evvavik.pub;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.evvavik.dev.R;
import com.evvavik.uid.UidOfHealthCard;
import com.evvavik.uid.UidOfManual;
import com.evvavik.uid.UidOfMomiSure;
import com.evvavik.uid.UidOfRocId;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Objects;

import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.HealthCardFormat;
import evvavik.misc.FullName;
import evvavik.misc.RocID;
import evvavik.misc.SetAge;
import evvavik.ou21010518.SharedPrefsUtil;

public class User {
    /**
     * Type codes 1 to 6 fit in four bits, which matches load(byte[]) reading the type from the
     * high nibble of the first uid byte.
     */
    public static final int TYPE_ROCID = 1;
    public static final int TYPE_RESERVE = 2;
    public static final int TYPE_HEALTH_CARD = 3;
    public static final int TYPE_MANUAL = 4;
    public static final int TYPE_BACKUP = 5;
    public static final int TYPE_MOMISURE = 6;

    /**
     * Gender codes. A stored gender of 0 means unset, and save in dialog mode rejects any value
     * other than these two for health card users.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private static final String TAG = User.class.getSimpleName();

    private static final String SHARED_PREF_NAME = "User";
    /**
     * Schema version of the per-slot file. onUpgrade migrates any slot whose stored version is
     * lower than this.
     */
    private static final int SHARED_PREF_VERSION = 2;

    private static final String KEY_VERSION = "version";
    private static final String KEY_USER_TYPE = "userType";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_FIRST_NAME = "firstName";
    private static final String KEY_LAST_NAME = "lastName";
    private static final String KEY_UID = "uid";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_BODY_HEIGHT = "bodyHeight";

    /**
     * A position or type of -1 means unset, and save refuses to write while either one is -1.
     */
    private int mPosition = -1;
    private int mType = -1;
    private String mFirstName;
    private String mLastName;
    private String mCountry;
    private String mYearOfBirth;
    private String mMonthOfBirth;
    private String mDayOfBirth;
    private String mUid;
    private int mGender;
    /**
     * A height of -1 means unknown. save in health card dialog mode requires some other value.
     */
    private float mHeight = -1;

    /**
     * Migrates one slot in place. Version 0 copies the older per-position values kept by
     * SharedPrefsUtil into the slot file, and version 1 turns the string height into a float. A
     * slot that is already current returns without writing.
     */
    public static void onUpgrade(Context context, int position) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                SHARED_PREF_NAME + position,
                Activity.MODE_PRIVATE
        );
        // A missing version key reads as 0, so a slot file that was never written is treated as
        // legacy and filled from the older storage.
        int oldVersion = sharedPrefs.getInt(KEY_VERSION, 0);
        if (oldVersion >= SHARED_PREF_VERSION) {
            return;
        }
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // The cases have no break, so a version-0 slot runs step 0 and then step 1. Step 1 sees
        // the string height that step 0 just applied, because apply updates the in-memory
        // preferences at once.
        switch (oldVersion) {
            case 0: {
                editor = sharedPrefs.edit();
                int type = SharedPrefsUtil.getValue(context, SharedPrefsUtil.USER_TYPE + position, TYPE_MANUAL);
                if (TYPE_HEALTH_CARD == type) {
                    String uid = SharedPrefsUtil.getValue(context, SharedPrefsUtil.UID + position, null);
                    // The first three characters of a health card uid become the country. A uid of
                    // three characters or fewer leaves the country unset.
                    if (null != uid && uid.length() > 3) {
                        String country = uid.substring(0, 3);
                        editor.putString(KEY_COUNTRY, country);
                    }
                }
                editor.putInt(KEY_USER_TYPE, SharedPrefsUtil.getValue(context, SharedPrefsUtil.USER_TYPE + position, TYPE_MANUAL));
                editor.putString(KEY_FIRST_NAME, SharedPrefsUtil.getValue(context, SharedPrefsUtil.USERNAME + position, null));
                editor.putString(KEY_LAST_NAME, null);
                editor.putString(KEY_UID, SharedPrefsUtil.getValue(context, SharedPrefsUtil.UID + position, null));
                editor.putString(KEY_BIRTHDAY, SharedPrefsUtil.getValue(context, SharedPrefsUtil.DOB + position, null));
                // The older sex value is shifted up by one. A stored 0 becomes 1 (GENDER_MALE), a
                // stored 1 becomes 2 (GENDER_FEMALE), and a missing value (-1) becomes 0, which is
                // unset.
                editor.putInt(KEY_GENDER, SharedPrefsUtil.getValue(context, SharedPrefsUtil.SEX + position, -1) + 1);
                editor.putString(KEY_BODY_HEIGHT, SharedPrefsUtil.getValue(context, SharedPrefsUtil.HEIGHT + position, null));
                editor.apply();
            }
            case 1: {
                editor = sharedPrefs.edit();
                // The string height is read before its key is removed, because the same key is
                // then written back as a float. For example "172.5" becomes 172.5f. An empty or
                // unparsable string leaves the key absent, so load falls back to -1.
                String height = sharedPrefs.getString(KEY_BODY_HEIGHT, null);
                editor.remove(KEY_BODY_HEIGHT);
                if (null != height) {
                    try {
                        if (!height.isEmpty()) {
                            editor.putFloat(KEY_BODY_HEIGHT, Float.valueOf(height));
                        }
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
                editor.apply();
            }
        }
        // The version stamp is written in its own edit after every step has run.
        editor = sharedPrefs.edit();
        editor.putInt(KEY_VERSION, SHARED_PREF_VERSION);
        editor.apply();
    }

    /**
     * Always returns a non-null User, even for a slot that was never saved. Absent keys give type
     * TYPE_MANUAL, gender 0, height -1 and null strings, and such a user counts as empty.
     */
    public static User load(Context context, int position) {
        onUpgrade(context, position);

        SharedPreferences sharedPrefs = context.getSharedPreferences(
                SHARED_PREF_NAME + position,
                Activity.MODE_PRIVATE
        );
        User user = new User();
        user.setPosition(position);
        user.setType(sharedPrefs.getInt(KEY_USER_TYPE, TYPE_MANUAL));
        user.setCountry(sharedPrefs.getString(KEY_COUNTRY, null));
        user.setFirstName(sharedPrefs.getString(KEY_FIRST_NAME, null));
        user.setLastName(sharedPrefs.getString(KEY_LAST_NAME, null));
        user.setUid(sharedPrefs.getString(KEY_UID, null));
        String birthday = sharedPrefs.getString(KEY_BIRTHDAY, null);
        // The birth date is used only when it splits into exactly three parts. For example
        // "1985-3-7" gives year "1985", month "03" and day "07" once the setters pad the parts.
        // Any other shape leaves all three parts null.
        if (null != birthday && birthday.split("-").length == 3) {
            user.setYearOfBirth(birthday.split("-")[0]);
            user.setMonthOfBirth(birthday.split("-")[1]);
            user.setDayOfBirth(birthday.split("-")[2]);
        }
        user.setGender(sharedPrefs.getInt(KEY_GENDER, 0));
        user.setHeight(sharedPrefs.getFloat(KEY_BODY_HEIGHT, -1));
        return user;
    }

    /**
     * Returns null for a null array, for any length other than 12, for MomiSure uids, and for
     * unknown types. For example, a first byte of 0x3A gives 58 >> 4 = 3, so the bytes are decoded
     * as a health card.
     */
    public static User load(byte[] bUid) {
        if (null == bUid) {
            return null;
        }
        if (bUid.length != 12) {
            return null;
        }
        // the user type is kept in the high nibble of the first byte
        int type = ((int) bUid[0] & 0xff) >> 4;
        switch (type) {
            case TYPE_ROCID:
                return new UidOfRocId().parse(bUid);
            case TYPE_MOMISURE:
                // MomiSure uids are not decoded back into a User, so getSameUidPosition(Context,
                // byte[]) returns -1 for them.
                return null;
            case TYPE_HEALTH_CARD:
                return new UidOfHealthCard().parse(bUid);
            case TYPE_MANUAL:
                return new UidOfManual().parse(bUid);
        }
        return null;
    }

    /**
     * The result has no position (it stays -1), so save refuses it until setPosition is called.
     * The uid is the country, then the group from index 3, then the serial from index 2. For
     * example "AAA", "0001234" and "00567" give "AAA1234567".
     */
    public static User load(HealthCardFormat healthCard) {
        User user = new User();
        user.setType(TYPE_HEALTH_CARD);
        user.setFirstName(healthCard.getFirstName());
        user.setLastName(healthCard.getLastName());
        user.setUid(healthCard.getCountry() + healthCard.getGroup().substring(3) + healthCard.getSn().substring(2));
        user.setCountry(healthCard.getCountry());
        user.setYearOfBirth(healthCard.getYearOfBirth());
        user.setMonthOfBirth(healthCard.getMonthOfBirth());
        user.setDayOfBirth(healthCard.getDayOfBirth());
        user.setGender(healthCard.getGender());
        // A height that fails to parse leaves mHeight at -1.
        try {
            user.setHeight(Float.valueOf(healthCard.getHeight()));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return user;
    }

    /**
     * Dialog mode adds the checks on last name, gender and height for health card users and on
     * first name for MomiSure users. Readback mode skips them.
     */
    public static final int MODE_DIALOG = 1;
    public static final int MODE_READBACK = 2;
    
    public boolean save(Context context) {
        return save(context, MODE_DIALOG);
    }

    /**
     * The first failed check shows a toast, logs a warning and returns false with nothing written.
     * On success every field is written in one apply.
     */
    public boolean save(Context context, int mode) {
        if (mPosition == -1 || mType == -1) {
            Log.w(TAG, "mPosition or mType not corrent");
            return false;
        } else {
            switch (mType) {
                case TYPE_ROCID: {
                    if (null == mUid || mUid.isEmpty()) {
                        // Toasts are posted to the main looper, so save may run off the UI thread.
                        toastInUiThread(context, R.string.rocid_required);
                        Log.w(TAG, "mUid is null or empty");
                        return false;
                    } else if (!new RocID(mUid).isValid()) {
                        toastInUiThread(context, R.string.rocid_not_valid);
                        Log.w(TAG, "mUid not correct rocid " + mUid);
                        return false;
                    }
                    break;
                }
                case TYPE_HEALTH_CARD: {
                    if (null == mUid || mUid.isEmpty()) {
                        toastInUiThread(context, R.string.uid_required);
                        Log.w(TAG, "mUid is null or empty");
                        return false;
                    }
                    if (null == getBirthday() || getBirthday().isEmpty()) {
                        toastInUiThread(context, R.string.birthday_required);
                        Log.w(TAG, "Birthday is null or empty");
                        return false;
                    }
                    if (MODE_DIALOG == mode) {
                        if (null == mLastName || mLastName.isEmpty()) {
                            toastInUiThread(context, R.string.name_required);
                            Log.w(TAG, "mName is null or empty");
                            return false;
                        }
                        if (GENDER_MALE != mGender && GENDER_FEMALE != mGender) {
                            toastInUiThread(context, R.string.gender_required);
                            Log.w(TAG, "mGender not male or female " + mGender);
                            return false;
                        }
                        // The exact comparison works because -1 is a value that is assigned, never
                        // computed.
                        if (-1 == mHeight) {
                            toastInUiThread(context, R.string.height_required);
                            Log.w(TAG, "mHeight is null or empty");
                            return false;
                        }
                    }
                    break;
                }
                case TYPE_MANUAL:
                case TYPE_BACKUP:
                    break;
                case TYPE_MOMISURE:{
                    if (MODE_DIALOG == mode) {
                        if (null == mFirstName || mFirstName.isEmpty()) {
                            toastInUiThread(context, R.string.name_required);
                            Log.w(TAG, "mName is null or empty");
                            return false;
                        }
                    }
                    break;    
                }
                // Any other type, TYPE_RESERVE included, fails without a toast.
                default:
                    return false;
            }
            // A null string here removes its key, so a user with no birthday is later loaded with
            // null birth parts.
            context.getSharedPreferences(
                    SHARED_PREF_NAME + mPosition,
                    Activity.MODE_PRIVATE
            ).edit()
                    .putInt(KEY_USER_TYPE, mType)
                    .putString(KEY_COUNTRY, mCountry)
                    .putString(KEY_FIRST_NAME, mFirstName)
                    .putString(KEY_LAST_NAME, mLastName)
                    .putString(KEY_UID, mUid)
                    .putString(KEY_BIRTHDAY, getBirthday())
                    .putInt(KEY_GENDER, mGender)
                    .putFloat(KEY_BODY_HEIGHT, mHeight)
                    .apply();
            // Keeps the count at least position + 2, so one slot past the saved one is counted and
            // getFirstEmptyUser can reach it. For example, saving slot 2 with a count of 3 raises
            // the count to 4, while a count of 5 is left as it is.
            if (getUserCount(context) <= getPosition() + 1) {
                setUserCount(context, getPosition() + 2);
            }
        }
        return true;
    }

    /**
     * Wraps the toast in a Runnable so it can be shown from any calling thread.
     */
    private void toastInUiThread(final Context context, final int resId) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The fallback order is full name, then uid, then birthday. After that, slot 0 shows "EvvaVik"
     * and other slots show an empty string.
     */
    public String getDisplayName() {
        // The full name is used when either the first or the last name is non-empty.
        if (getFirstName() == null || getFirstName().isEmpty()) {
            if (getLastName() != null && !getLastName().isEmpty()) {
                return getFullName();
            }
        } else {
            return getFullName();
        }
        if (getUid() != null && !getUid().isEmpty()) {
            return getUid();
        }
        if (getBirthday() != null && !getBirthday().isEmpty()) {
            return getBirthday();
        }
        return mPosition == 0 ? "EvvaVik" : "";
    }

    /**
     * Puts the name (the full name, or the uid if there is no name) on the first line and the
     * birthday, when present, on the second. For example, with no name, uid "A1" and birthday
     * "1990-01-02" the result is "A1\n1990-01-02". Unlike getDisplayName, a user with nothing set
     * gives "".
     */
    public String getUserInfo() {
        String info = "";
        if (getFirstName() == null || getFirstName().isEmpty()) {
            if (getLastName() != null && !getLastName().isEmpty()) {
                info = getFullName();
            } else if (getUid() != null && !getUid().isEmpty()) {
                info = getUid();
            }
        } else {
            info = getFullName();
        }
        if (getBirthday() != null) {
            info += "\n" + getBirthday();
        }
        return info;
    }

    /**
     * Only the first name is checked, so a user with just a last name or a uid still counts as
     * empty.
     */
    public boolean isEmpty() {
        return getFirstName() == null || getFirstName().isEmpty();
    }

    /**
     * Returns null for TYPE_BACKUP, TYPE_RESERVE and an unset type. Because Arrays.equals(null,
     * null) is true, equals treats any two such users as equal.
     */
    public byte[] getUidBytes() {
        if (mType == TYPE_MANUAL) {
            return new UidOfManual().parse(this);
        } else if (mType == TYPE_HEALTH_CARD) {
            return new UidOfHealthCard().parse(this);
        } else if (mType == TYPE_ROCID) {
            return new UidOfRocId().parse(this);
        } else if (mType == TYPE_MOMISURE) {
            return new UidOfMomiSure().parse(this);
        }
        return null;
    }

    /**
     * Loads the slots in order, migrating each one, and returns the first with no first name, or
     * null when every counted slot has one.
     */
    public static User getFirstEmptyUser(Context context) {
        for (int position = 0; position < getUserCount(context); position++) {
            User user = User.load(context, position);
            if (user.isEmpty()) {
                return user;
            }
        }
        return null;
    }

    /**
     * The count is stored through SharedPrefsUtil under one global key, not in the per-slot files.
     */
    public static int getUserCount(Context context) {
        return SharedPrefsUtil.getValue(context, SharedPrefsUtil.USER_COUNT, SharedPrefsUtil.DEFAULT_USER_COUNT);
    }

    public static void setUserCount(Context context, int count) {
        SharedPrefsUtil.putValue(context, SharedPrefsUtil.USER_COUNT, count);
    }

    public static int getSameUidPosition(Context context, byte[] bUid) {
        User user = load(bUid);
        if (null == user) {
            return -1;
        }
        return getSameUidPosition(context, user);
    }

    /**
     * The match rule depends on the type. ROC id users compare uid strings, health card users
     * compare encoded uid bytes, and MomiSure users compare first names. Manual users are checked
     * only against their own slot. Every other type gives -1.
     */
    public static int getSameUidPosition(Context context, User user) {
        switch (user.getType()) {
            case User.TYPE_ROCID: {
                for (int i = 0; i < getUserCount(context); i++) {
                    User userInContext = User.load(context, i);
                    if (null != user.getUid() && null != userInContext.getUid() && user.getUid().equals(userInContext.getUid())) {
                        return i;
                    }
                }
                break;
            }
            case User.TYPE_HEALTH_CARD: {
                for (int i = 0; i < getUserCount(context); i++) {
                    User userInContext = User.load(context, i);
                    if (user.equals(userInContext)) {
                        return i;
                    }
                }
                break;
            }
            case User.TYPE_MOMISURE: {
                for (int i = 0; i < getUserCount(context); i++) {
                    User userInContext = User.load(context, i);
                    // The given user's first name is dereferenced, so it must be non-null. The
                    // first matching slot, counting from 0, wins.
                    if (user.getFirstName().equals(userInContext.getFirstName())) {
                        return i;
                    }
                }
                break;
            }
            case User.TYPE_MANUAL: {
                // Only the user's own position is loaded, so a manual match can only return that
                // position, never another slot.
                User userInContext = User.load(context, user.getPosition());
                if (Arrays.equals(user.getUidBytes(), userInContext.getUidBytes())) {
                    return user.getPosition();
                }
                break;
            }
            default: {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Makes the given MomiSure user the current user.
     * @return whether the user was set
     */
	public static boolean setCurrentUser(Context context, User user){
		if(user.isEmpty())
			return false;
		if(user.getType() != TYPE_MOMISURE)
			return false;
		
		// "userid" is the same key UserId.ListAdapter reads for its first selection. ProductRef
		// gets the slot position and the first name.
		SharedPrefsUtil.putValue(context, "userid", user.getPosition());
		ProductRef.userId = user.getPosition();
		ProductRef.uidInDevice = user.getFirstName();
		ProductRef.refashScreen = true;
		return true;
	}
    
    /**
     * Turns the first empty slot into a MomiSure user named "EvvaVik". If a slot with that first
     * name already exists, that earlier position is reused, so save overwrites it instead of
     * making a duplicate. The user is returned whatever save returns.
     */
    public static User getDefaultMomiSureUser(Context context) {
        User user = User.getFirstEmptyUser(context);
        user.setType(TYPE_MOMISURE);
        user.setFirstName("EvvaVik");
        int position = User.getSameUidPosition(context, user);
        if (-1 != position) {
            user.setPosition(position);
        }
        user.save(context);
        return user;
    }

    /**
     * Gives -1 when there is no birthday or when SetAge throws a ParseException.
     */
    public int getAge() {
        int age = -1;
        String birthday = getBirthday();
        if (null != birthday) {
            SetAge setAge = new SetAge(birthday);
            try {
                setAge.setAge();
                age = setAge.getAge();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return age;
    }

    /**
     * This overloads Object.equals rather than overriding it, so it applies only where the
     * argument's static type is User, as in getSameUidPosition for health cards.
     */
    public boolean equals(User user) {
        return Arrays.equals(this.getUidBytes(), user.getUidBytes());
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    /**
     * The displayed form comes from FullName, built from the first name, the last name and the
     * country.
     */
    public String getFullName() {
        FullName fullName = new FullName(getFirstName(), getLastName(), getCountry());
        return fullName.getmFullName();
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getYearOfBirth() {
        return mYearOfBirth;
    }

    public void setYearOfBirth(String yearOfBirth) {
        // "0", empty and null clear the year. Otherwise the last four characters of the
        // zero-padded text are kept, so "85" becomes "0085" and "12345" becomes "2345". "00" is
        // kept as it is.
        if (null == yearOfBirth || yearOfBirth.isEmpty() || Objects.equals(yearOfBirth, "0")) {
            this.mYearOfBirth = null;
        } else {
            this.mYearOfBirth = ("0000" + yearOfBirth).substring(yearOfBirth.length());
        }
    }

    public String getMonthOfBirth() {
        return mMonthOfBirth;
    }

    public void setMonthOfBirth(String monthOfBirth) {
        // Same rule at width two: "3" becomes "03", while "0" clears the month.
        if (null == monthOfBirth || monthOfBirth.isEmpty() || Objects.equals(monthOfBirth, "0")) {
            this.mMonthOfBirth = null;
        } else {
            this.mMonthOfBirth = ("00" + monthOfBirth).substring(monthOfBirth.length());
        }
    }

    public String getDayOfBirth() {
        return mDayOfBirth;
    }

    public void setDayOfBirth(String dayOfBirth) {
        // Same rule as the month: "7" becomes "07", and "0" clears the day.
        if (null == dayOfBirth || dayOfBirth.isEmpty() || Objects.equals(dayOfBirth, "0")) {
            this.mDayOfBirth = null;
        } else {
            this.mDayOfBirth = ("00" + dayOfBirth).substring(dayOfBirth.length());
        }
    }

    /**
     * Gives null unless all three parts are set. Every call that builds a value also stores it in
     * the static SharedPrefsUtil.BIRTHDAY, so even getDisplayName and toString update that global.
     */
    public String getBirthday() {
        if (null == mYearOfBirth || mYearOfBirth.isEmpty()
                || null == mMonthOfBirth || mMonthOfBirth.isEmpty()
                || null == mDayOfBirth || mDayOfBirth.isEmpty()) {
            return null;
        } else {
            SharedPrefsUtil.BIRTHDAY = mYearOfBirth + "-" + mMonthOfBirth + "-" + mDayOfBirth;
            return mYearOfBirth + "-" + mMonthOfBirth + "-" + mDayOfBirth;
        }
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        this.mGender = gender;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float bodyHeight) {
        this.mHeight = bodyHeight;
    }

    /**
     * Uses Math.round, so 172.5 gives 173 and the unknown value -1 stays -1.
     */
    public int getHeightCm() {
        return Math.round(getHeight());
    }

    @Override
    public String toString() {
        // Leaves out the name and country fields.
        return "Type: " + getType() + "\n"
                + "Position: " + getPosition() + "\n"
                + "Uid: " + getUid() + "\n"
                + "Birthday: " + getBirthday() + "\n"
                + "Gender: " + getGender() + "\n"
                + "Height: " + getHeight();
    }
}
