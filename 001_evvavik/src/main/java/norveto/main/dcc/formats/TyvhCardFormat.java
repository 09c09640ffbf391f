package norveto.main.dcc.formats;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The patient block of a TY-VH card (ISO-DEP, 0x9C bytes read from address 0x00):
 *
 * <pre>
 * 0x00-0x0F  medical record number, ASCII
 * 0x10-0x2F  patient name, Big5
 * 0x30       gender: 1 male, 2 female, other unknown
 * 0x31-0x38  birthday, ASCII digits yyyyMMdd
 * 0x39-0x40  bed number, ASCII
 * 0x41-0x9B  reserved
 * </pre>
 * Text fields end at the first 0x00 or 0xFF; spaces (and Big5's full-width space) around them are
 * dropped.
 */
public class TyvhCardFormat implements Serializable {
    public static final int LENGTH = 0x9C;

    private String mrn;
    private String name;
    private int gender;
    private Date birthday;
    private String bedNum;

    /**
     * Decodes the block and stores the holder as the bedside screen's user: the preferences
     * "Dcc" + name + "CardID" (the record number the health cloud knows), "Username" and
     * "Userbirthday" (yyyy-MM-dd), and marks the user as coming from a card.
     *
     * @throws IllegalArgumentException a short block, or one without record number or name
     * @throws ParseException           a birthday that is no date
     */
    public void setData(byte[] data, Context context) throws IllegalArgumentException, ParseException,
            UnsupportedEncodingException {
        if (data == null || data.length < LENGTH)
            throw new IllegalArgumentException("card block too short");

        String mrn = text(data, 0x00, 16, "US-ASCII");
        String name = text(data, 0x10, 32, "Big5");
        if (mrn.isEmpty() || name.isEmpty())
            throw new IllegalArgumentException("blank card");
        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.US);
        yyyyMMdd.setLenient(false);
        Date birthday = yyyyMMdd.parse(text(data, 0x31, 8, "US-ASCII"));

        this.mrn = mrn;
        this.name = name;
        this.gender = data[0x30] & 0xFF;
        this.birthday = birthday;
        this.bedNum = text(data, 0x39, 8, "US-ASCII");

        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        sp.edit()
                .putString("Dcc" + name + "CardID", mrn)
                .putString("Dcc" + name + "Username", name)
                .putString("Dcc" + name + "Userbirthday",
                        new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday))
                .apply();
        SharedPrefsUtil.DCCNFC = true;
    }

    private static String text(byte[] data, int from, int length, String charset)
            throws UnsupportedEncodingException {
        int end = from;
        while (end < from + length && data[end] != 0x00 && data[end] != (byte) 0xFF)
            end++;
        return new String(data, from, end - from, charset).replace('\u3000', ' ').trim();
    }

    public String getMrn() {
        return mrn;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getBedNum() {
        return bedNum;
    }
}
