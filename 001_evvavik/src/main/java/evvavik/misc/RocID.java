package evvavik.misc;

/**
 * A national ID number: one capital letter (the issuing area) and nine digits, the first of them
 * 1 or 2 (8 or 9 for resident certificates), the last a check digit. For example "A123456789".
 */
public class RocID {
    /**
     * Two-digit code of each area letter A..Z used by the checksum.
     */
    private static final int[] AREA_CODE = {
            10, 11, 12, 13, 14, 15, 16, 17, 34, 18, 19, 20, 21,
            22, 35, 23, 24, 25, 26, 27, 28, 29, 32, 30, 31, 33
    };

    private final String mId;

    public RocID(String id) {
        mId = id;
    }

    /**
     * The area code's tens digit counts once and its units digit 9 times, the digits 1 to 8 count
     * 8, 7, ... 1 times and the check digit once; the sum must end in 0.
     */
    public boolean isValid() {
        if (mId == null || !mId.matches("^[A-Z][1289]\\d{8}$")) {
            return false;
        }
        int code = AREA_CODE[mId.charAt(0) - 'A'];
        int sum = code / 10 + (code % 10) * 9;
        for (int i = 1; i <= 8; i++) {
            sum += (mId.charAt(i) - '0') * (9 - i);
        }
        sum += mId.charAt(9) - '0';
        return sum % 10 == 0;
    }

    /**
     * Packs a valid ID into four bytes: the letter's index (A = 0) in the top five bits, and the
     * eight digits before the check digit, as a number, in the low 27 bits. The check digit is
     * left out since it follows from the rest. An invalid ID gives 0.
     */
    public int toInt() {
        if (!isValid()) {
            return 0;
        }
        int letter = mId.charAt(0) - 'A';
        int digits = Integer.parseInt(mId.substring(1, 9));
        return (letter << 27) | digits;
    }

    /**
     * Keeps the first three and the last three characters and stars the rest, e.g. "A123456789"
     * becomes "A12****789". Six characters or fewer come back unchanged.
     */
    public String MaskString() {
        if (mId == null) {
            return "";
        }
        if (mId.length() <= 6) {
            return mId;
        }
        StringBuilder masked = new StringBuilder(mId.substring(0, 3));
        for (int i = 3; i < mId.length() - 3; i++) {
            masked.append('*');
        }
        return masked.append(mId.substring(mId.length() - 3)).toString();
    }

}
