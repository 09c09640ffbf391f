package evvavik.com.nfc;

import java.util.Calendar;
import java.util.Date;

/**
 * Byte, hex and int conversions shared by the NFC, BLE, USB and record-format code. Two-byte
 * values are big-endian: index 0 holds the high byte.
 */
public class Helper {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Two upper-case hex digits: (byte) 0xE0 gives "E0". */
    public static String ConvertHexByteToString(byte data) {
        return "" + HEX[(data >> 4) & 0x0F] + HEX[data & 0x0F];
    }

    /** The bytes as hex pairs separated by a space: {0x01, (byte) 0xAB} gives "01 AB". */
    public static String ConvertHexByteArrayToString(byte[] data) {
        if (data == null)
            return "null";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0)
                sb.append(' ');
            sb.append(ConvertHexByteToString(data[i]));
        }
        return sb.toString();
    }

    /** The bytes as hex pairs with no separator: {0x01, (byte) 0xAB} gives "01AB". */
    public static String getHexStr(byte[] data) {
        if (data == null)
            return "null";
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
            sb.append(ConvertHexByteToString(b));
        return sb.toString();
    }

    /** The values in decimal separated by a space, for logs. */
    public static String getIntArrStr(int[] data) {
        if (data == null)
            return "null";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0)
                sb.append(' ');
            sb.append(data[i]);
        }
        return sb.toString();
    }

    /** Low 16 bits of value as {high, low}: 300 gives {0x01, 0x2C}. */
    public static byte[] ConvertIntTo2bytesHexaFormat(int value) {
        return new byte[]{(byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};
    }

    /** Unsigned big-endian value of the first two bytes: {0x01, 0x2C} gives 300. */
    public static int Convert2bytesHexaFormatToInt(byte[] data) {
        return ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
    }

    /** Full years from birthday to today; 0 for a missing or future date. */
    public static int getAge(Date birthday) {
        if (birthday == null)
            return 0;
        Calendar now = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)))
            age--;
        return Math.max(age, 0);
    }
}
