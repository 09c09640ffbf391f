/*
 * Models a health card holder's data and its persistence, and builds one from the raw 64-byte
 * block read from the card. Each persistence method takes a DAO from the shared DaoFactory, makes
 * one call on it and closes it in a finally block, so no DAO outlives a call. format decodes fixed
 * byte ranges in order: gender and height, card id, names, birthday. It validates each one and
 * returns null at the first failure, so a non-null result has every field set and checked.
 */
package evvavik.com.sqlite;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import evvavik.com.nfc.Helper;
import evvavik.misc.FullName;
import evvavik.pub.OUDigitalList;

public class HealthCard extends Card {
    private static final String TAG = "HealthCard";
    private String firstName = null;
    private String lastName = null;
    private String cardId = null;
    private Integer gender = null;
    private Integer height = null;
    private String birthday = null;

    /**
     * One factory instance is shared by all HealthCard objects and the static finders.
     */
    private static DaoFactory daoFactory = DaoFactory.getInstance();

    /**
     * Used by format, which fills the fields through the setters.
     */
    private HealthCard() {
    }

    /**
     * Copies every field of healthCard and attaches the given id.
     */
    public HealthCard(Long id, HealthCard healthCard) {
        this.id = id;
        this.firstName = healthCard.firstName;
        this.lastName = healthCard.lastName;
        this.cardId = healthCard.cardId;
        this.gender = healthCard.gender;
        this.height = healthCard.height;
        this.birthday = healthCard.birthday;
    }

    public HealthCard(String firstName, String lastName, String cardId, Integer gender, Integer height, String birthday) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.cardId = cardId;
        this.gender = gender;
        this.height = height;
        this.birthday = birthday;
    }

    public HealthCard(Long id, String firstName, String lastName, String cardId, Integer gender, Integer height, String birthday) {
        this(firstName, lastName, cardId, gender, height, birthday);
        this.id = id;
    }

    public void delete(Context context) {
        HealthCardDao healthCardDao = null;
        try {
            healthCardDao = daoFactory.getHealthCardDao(context);
            healthCardDao.delete(this);
        } finally {
            if (null != healthCardDao) {
                healthCardDao.close();
            }
        }
    }

    /**
     * Any exception from the DAO is shown as a short Toast, logged, and turned into a null return,
     * so callers must check for null. The DAO is still closed.
     */
    public HealthCard save(Context context) {
        HealthCard f = null;
        HealthCardDao healthCardDao = null;
        try {
            healthCardDao = daoFactory.getHealthCardDao(context);
            f = healthCardDao.save(this);
        } catch (Exception e) {
            Toast.makeText(context, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        } finally {
            if (null != healthCardDao) {
                healthCardDao.close();
            }
        }

        return f;
    }

    /**
     * Unlike save, a lookup failure propagates to the caller; the DAO is closed either way.
     */
    public static HealthCard findById(Context context, Long id) {
        HealthCard f = null;
        HealthCardDao healthCardDao = null;
        try {
            healthCardDao = daoFactory.getHealthCardDao(context);
            f = healthCardDao.findById(id);
        } finally {
            if (null != healthCardDao) {
                healthCardDao.close();
            }
        }

        return f;
    }

    public static HealthCard findByCardId(Context context, String cardId) {
        HealthCard f = null;
        HealthCardDao healthCardDao = null;
        try {
            healthCardDao = daoFactory.getHealthCardDao(context);
            f = healthCardDao.findByCardId(cardId);
        } finally {
            if (null != healthCardDao) {
                healthCardDao.close();
            }
        }

        return f;
    }

    /*
     * Parses the 64-byte health card block: gender, height, card id,
     * first and last name, and birthday.
     */
    public static HealthCard format(byte[] bytes) {
        Log.i(TAG, "@ format " + Helper.getHexStr(bytes));

        HealthCard healthCard = null;

        // Null or any length other than 64 is rejected before any byte is read.
        if ((null == bytes) || (bytes.length != 64)) {
            return null;
        }

        healthCard = new HealthCard();

        // gender
        bytes[0] = (byte) (bytes[0] & 0x7F);
        // The first byte has just had its top bit cleared in the caller's own array. It is then
        // read as an ASCII digit: '1' (0x31) gives 1, '2' gives 2, and 0xB1 also gives 1 because
        // its top bit is dropped.
        healthCard.setGender(bytes[0] - 48);

        // height cm
        int height = ((bytes[1] & 255) << 8) + (bytes[2] & 255);

        // Height was read from bytes 1 and 2 as an unsigned big-endian 16-bit value, so 0x00 0xAA
        // gives 170.
        healthCard.setHeight(height);

        // Gender is checked only after height is stored; any value other than 1 or 2 rejects the
        // card.
        if (!((healthCard.getGender() == 1) || (healthCard.getGender() == 2))) {
            Log.e(TAG, "性別錯誤 " + healthCard.getGender());
            return null;
        }

        // card id
        byte[] bCertificateCode = Arrays.copyOfRange(bytes, 8, 8 + 3);
        // The card id is bytes 8..10 decoded as text, followed by OUDigitalList's string for bytes
        // 11..17.
        String cardIdHead;
        try {
            cardIdHead = new String(bCertificateCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG, "卡號國家轉字串錯誤 " + Helper.getHexStr(bCertificateCode));
            return null;
        }

        byte[] bCardId = Arrays.copyOfRange(bytes, 11, 11 + 7);
        healthCard.setCardId(cardIdHead + new OUDigitalList().push(bCardId).toString());

        // The combined id must be three uppercase letters or hyphens followed by 14 digits, 17
        // characters in all. getSn and getFullName rely on that shape.
        if (!healthCard.getCardId().matches("^[A-Z-]{3}\\d{14}$")) {
            Log.e(TAG, "卡號格式不對 " + healthCard.getCardId());
            return null;
        }

        // name
        byte[] bInfo = Arrays.copyOfRange(bytes, 20, 20 + 40);
        // Bytes 20..59 hold the names. In that region, byte 0 is a total length and byte 1 is the
        // first-name length, and the last-name length is the total minus the first minus one. For
        // example, a total of 10 and a first length of 4 give a last length of 5, so the first
        // name is region bytes 2..5 and the last name is 6..10.
        int firstNameLength = 0xFF & bInfo[1];
        int lastNameLength = 0xFF & bInfo[0];
        lastNameLength = lastNameLength - firstNameLength - 1;

        // Rejects a first-name length not below the total, and any pair of lengths that would run
        // past the 40-byte region. The example above needs 2 + 4 + 5 = 11 bytes, so it passes.
        if ((lastNameLength < 0) || ((2 + firstNameLength + lastNameLength) > 40)) {
            Log.e(TAG, "名字過長 firstNameLength " + firstNameLength + " lastNameLength " + lastNameLength);
            return null;
        }

        byte[] firstNamex = Arrays.copyOfRange(bInfo, 2, 2 + firstNameLength);
        byte[] lastNamex = Arrays.copyOfRange(bInfo, 2 + firstNameLength, 2 + firstNameLength + lastNameLength);
        try {
            healthCard.setFirstName(new String(firstNamex, "UTF-8"));
            healthCard.setLastName(new String(lastNamex, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG, "名字轉字串錯誤 firstNameBytes " + Helper.getHexStr(firstNamex) + " lastNameBytes " + Helper.getHexStr(lastNamex));
            return null;
        }

        // birthday
        byte[] bb = Arrays.copyOfRange(bytes, 60, 60 + 4);
        // The last four bytes must yield exactly eight digits, which are reformatted with dashes:
        // "19800215" becomes "1980-02-15".
        String birthday = new OUDigitalList().push(bb).toString();

        if (!birthday.matches("^\\d{8}$")) {
            Log.e(TAG, "生日格式不對 " + birthday);
            return null;
        }

        healthCard.setBirthday(birthday.substring(0, 4) + "-" + birthday.substring(4, 6) + "-" + birthday.substring(6, 8));

        return healthCard;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullName() {
        // Passes the first three characters of the card id as the third argument, so a card
        // without a card id throws here.
        String fullname = new FullName(getFirstName(), getLastName(), getCardId().substring(0, 3)).getmFullName();
        return fullname;
    }

    public String getSn() {
        // Returns everything after the seventh character, which is the last 10 characters of a
        // 17-character id.
        return cardId.substring(7);
    }

    public String getCardId() {
        return cardId;
    }

    public Integer getGender() {
        return gender;
    }

    public Integer getHeight() {
        return height;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public String toString() {
        return "HealthCard{" + "firstName='" + firstName + '\'' + ", lastName='" + lastName + '\'' + ", cardId='" + cardId + '\''
               + ", gender=" + gender + ", height=" + height + ", birthday='" + birthday + '\'' + '}';
    }
}
