/*
 * Models an insurance card holder's data (ROC id, card id, name, birthday) and its persistence,
 * and builds one from the raw 36-byte block read from the card. As in HealthCard, each persistence
 * method borrows a DAO from the shared DaoFactory for a single call and closes it in a finally
 * block. Only save catches errors; it shows a Toast and returns null. format reads the block in
 * fixed ranges and returns null at the first field that fails to decode or validate. Byte 35 is
 * not read.
 */
package evvavik.com.sqlite;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import evvavik.com.nfc.Helper;
import evvavik.pub.OUDigitalList;

public class InsuranceCard extends Card {
    private static final String TAG = "InsuranceCard";

    private String name = null;
    private String rocId = null;
    private String cardId = null;
    private String birthday = null;

    private static DaoFactory daoFactory = DaoFactory.getInstance();

    private InsuranceCard() {
    }

    /**
     * Copies every field of insuranceCard and attaches the given id.
     */
    public InsuranceCard(Long id, InsuranceCard insuranceCard) {
        this.id = id;
        this.rocId = insuranceCard.rocId;
        this.name = insuranceCard.name;
        this.cardId = insuranceCard.cardId;
        this.birthday = insuranceCard.birthday;
    }

    public InsuranceCard(String rocId, String name, String cardId, String birthday) {
        this.rocId = rocId;
        this.name = name;
        this.cardId = cardId;
        this.birthday = birthday;
    }

    public InsuranceCard(Long id, String rocId, String name, String cardId, String birthday) {
        this(rocId, name, cardId, birthday);
        this.id = id;
    }

    public void delete(Context context) {
        InsuranceCardDao insuranceCardDao = null;
        try {
            insuranceCardDao = daoFactory.getInsuranceCardDao(context);
            insuranceCardDao.delete(this);
        } finally {
            if (null != insuranceCardDao) {
                insuranceCardDao.close();
            }
        }
    }

    /**
     * Exceptions become a Toast, a log entry and a null result; the DAO is closed either way.
     */
    public InsuranceCard save(Context context) {
        InsuranceCard f = null;
        InsuranceCardDao insuranceCardDao = null;
        try {
            insuranceCardDao = daoFactory.getInsuranceCardDao(context);
            f = insuranceCardDao.save(this);
        } catch (Exception e) {
            Toast.makeText(context, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        } finally {
            if (null != insuranceCardDao) {
                insuranceCardDao.close();
            }
        }

        return f;
    }

    public static InsuranceCard findById(Context context, Long id) {
        InsuranceCard f = null;
        InsuranceCardDao insuranceCardDao = null;
        try {
            insuranceCardDao = daoFactory.getInsuranceCardDao(context);
            f = insuranceCardDao.findById(id);
        } finally {
            if (null != insuranceCardDao) {
                insuranceCardDao.close();
            }
        }

        return f;
    }

    public static InsuranceCard findByRocId(Context context, String rocId) {
        InsuranceCard f = null;
        InsuranceCardDao insuranceCardDao = null;
        try {
            insuranceCardDao = daoFactory.getInsuranceCardDao(context);
            f = insuranceCardDao.findByRocId(rocId);
        } finally {
            if (null != insuranceCardDao) {
                insuranceCardDao.close();
            }
        }

        return f;
    }

    /*
     * Parses the 36-byte insurance card block: ROC id, card id,
     * Big5-encoded name, and ROC-era birthday.
     */
    public static InsuranceCard format(byte[] bytes) {
        Log.i(TAG, "@ format " + Helper.getHexStr(bytes));

        InsuranceCard insuranceCard = null;

        // Null or any length other than 36 is rejected up front.
        if ((null == bytes) || (bytes.length != 36)) {
            return null;
        }

        insuranceCard = new InsuranceCard();

        // rocId
        bytes[0] = (byte) (bytes[0] & 0x7F);
        // The first byte, with its top bit cleared in the caller's array, carries the ROC id
        // length in its low five bits (0..31). Lengths above 13 are rejected.
        int rocIdLength = bytes[0] & 0x1f;

        if (rocIdLength > 13) {
            Log.e(TAG, "身分證字號過長 " + rocIdLength);
            return null;
        }

        // The id is the character for byte 1 followed by OUDigitalList's string for bytes 2..7,
        // cut to rocIdLength characters. For example, a length of 10 keeps the letter and the next
        // nine characters.
        insuranceCard.setRocId(((char) bytes[1] + new OUDigitalList().push(Arrays.copyOfRange(bytes, 2, 8)).toString()).substring(0, rocIdLength));

        // The id must be one uppercase letter followed by at least one digit, so a length of 0 or
        // 1 fails here.
        if (!insuranceCard.getRocId().matches("^[A-Z]\\d+$")) {
            Log.e(TAG, "身分證字號格式不對 " + insuranceCard.getRocId());
            return null;
        }

        // card id
        byte[] bCardId = Arrays.copyOfRange(bytes, 8, 8 + 12);
        // Bytes 8..19, twelve bytes, become the card id as they are, with no format check.
        try {
            insuranceCard.setCardId(new String(bCardId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG, "健保卡卡號轉字串錯誤 " + Helper.getHexStr(bCardId));
            return null;
        }

        // name
        int nrz = 2 * 4;
        // The name occupies at most bytes 20..27, since nrz starts at 8. It is scanned in two-byte
        // pairs and cut at the first pair equal to either pad pair. A pad at offset 4 leaves bytes
        // 20..23, and when there is no pad all eight bytes are kept.
        byte[] ez = new byte[]{(byte) 0xA1, (byte) 0x40}; // padding
        byte[] zz = new byte[]{(byte) 0x00, (byte) 0x00}; // padding
        for (int offset = 0; offset < nrz; offset += 2) {
            byte[] z = Arrays.copyOfRange(bytes, offset + 20, 2 + offset + 20);
            if (Arrays.equals(z, ez) || Arrays.equals(z, zz)) {
                nrz = offset;
                break;
            }
        }
        byte[] bName = Arrays.copyOfRange(bytes, 20, nrz + 20);
        try {
            // The name is decoded as Big5. Because the scan cuts only at even offsets, the kept
            // bytes always form whole pairs.
            insuranceCard.setName(new String(bName, "Big5"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG, "姓名轉字串錯誤 " + Helper.getHexStr(bName));
            return null;
        }

        // birthday
        byte[] bb = Arrays.copyOfRange(bytes, 28, 28 + 7);
        // Bytes 28..34 must be seven ASCII digits forming an ROC-era date: a three-digit year,
        // then month, then day.
        String birthday;
        try {
            birthday = new String(bb, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "生日轉字串錯誤 " + Helper.getHexStr(bb));
            e.printStackTrace();
            return null;
        }

        if (!birthday.matches("^\\d{7}$")) {
            Log.e(TAG, "生日格式不對 " + birthday);
            return null;
        }

        // The year gets 1911 added, and each part passes through Integer.valueOf, which drops
        // leading zeros. So "0690315" becomes "1980-3-15", unlike the zero-padded form HealthCard
        // produces.
        insuranceCard.setBirthday(Integer.valueOf(birthday.substring(0, 3)) + 1911 + "-" + Integer.valueOf(birthday.substring(3, 5)) + "-" + Integer
                .valueOf(birthday.substring(5, 7)));

        return insuranceCard;
    }

    public String getRocId() {
        return rocId;
    }

    public String getCardId() {
        return cardId;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRocId(String rocId) {
        this.rocId = rocId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }


    @Override
    public String toString() {
        return "InsuranceCard{" + "name='" + name + '\'' + ", rocId='" + rocId + '\'' + ", cardId='" + cardId + '\'' + ", birthday='" + birthday + '\''
               + '}';
    }
}
