/*
 * Builds the ordered list of clip paths that speak a temperature reading. encoder fills the
 * caller's file array from index 0 with these clips, in order: an optional intro, the integer part
 * temp[1], up to two decimal digits from temp[2] and temp[3], and a unit clip chosen by
 * ProductRef.Scale. The integer part goes through hundredDecode and then under_100. Each of these
 * takes the next free index and returns the index after its last write.
 */
package evvavik.lang.decode;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

public class ThType extends LangCountry {
    private static final int hundred = 100;

    @Override
    public int hundredDecode(int tmp, int i, Boolean show, String[] file) {
        int hundredtmp;
        // Takes only the hundreds digit, so 375 gives 3 and writes 300.mp3; a zero digit writes
        // nothing and returns i unchanged.
        hundredtmp = (tmp / 100) % 10;
        if (hundredtmp > 0) {
            file[i++] = String.format("%s%03d.mp3", getLanguageDir(), hundredtmp * hundred);
        }
        return i;
    }

    @Override
    public void encoder(int[] temp, String[] file) {
        int i = 0;
        setLanguageDir(getLanguage());

        if (KdRef.getProduct() != KdRef.PRODUCT.NFC) {
            if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal())
                file[i++] = getLanguageDir() + "your_body_temperature_is.mp3";
            else
                file[i++] = getLanguageDir() + "your_body_temperature_was.mp3";
        }

        // 101 and 201 have clips of their own; any other value goes through under_100, which would
        // speak 101 as 100.mp3 followed by +001.mp3.
        if ((temp[1] == 101) || (temp[1] == 201)) {
            file[i++] = String.format("%s%03d.mp3", getLanguageDir(), temp[1]);
        } else {
            // Java evaluates hundredDecode as an argument before under_100 runs, so the hundred
            // clip lands first and under_100 continues at the index it returned; 98 gives no
            // hundred clip, then 090.mp3 and 008.mp3.
            i = under_100(((temp[1] / 100)),
                    (temp[1] % 100), hundredDecode(temp[1], i, false, file), file);
        }

        // A length of 4 carries two decimal digits and 3 carries one; other lengths speak no
        // decimals, and all-zero decimals skip the point clip as well.
        switch (temp.length) {
            case 4:
                if (temp[2] != 0 || temp[3] != 0) {
                    file[i++] = getLanguageDir() + "point.mp3";

                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), temp[2]);
                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), temp[3]);
                }
                break;
            case 3:
                if (temp[2] != 0) {
                    file[i++] = getLanguageDir() + "point.mp3";
                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), temp[2]);
                }
                break;
        }

        if (ProductRef.Scale)
            file[i++] = getLanguageDir() + "degree_c.mp3";
        else
            file[i++] = getLanguageDir() + "degree_f.mp3";

    }

    @Override
    public int under_100(int hundredtmp, int tmp, int i, String[] file) {

        int tmp10 = 0;

        tmp10 = tmp % 10;
        tmp = tmp / 10;
        System.out.println("Hundred = " + hundredtmp + " tmp = " + (tmp * 10 + tmp10) + " tmp10 " + tmp);

        // Values 0 to 10 and exactly 20 have one clip each; 15 falls to the else branch and
        // becomes 010.mp3 then 005.mp3.
        if ((tmp * 10 + tmp10 <= 10) || (tmp * 10 + tmp10 == 20)) {
            if (((tmp * 10 + tmp10) == 1) && (hundredtmp > 0)) {
                file[i++] = String.format("%s+%03d.mp3", getLanguageDir(), 1);
            } else if ((hundredtmp > 0) && ((tmp * 10 + tmp10) == 0)) {
                // whole hundreds: nothing more to say
            } else {
                file[i++] = String.format("%s%03d.mp3", getLanguageDir(), (tmp * 10 + tmp10));
            }
        } else {
            // A tens digit of 2 or more with units 1, such as 21 or 71, uses one combined clip
            // (021.mp3); 11 goes to the next branch as 010.mp3 then +001.mp3.
            if ((tmp > 1) && (tmp10 == 1)) {
                file[i++] = String.format("%s0%d1.mp3", getLanguageDir(), tmp);
            } else {
                if (tmp != 0) {
                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp * 10);
                    if (tmp10 == 1) {
                        file[i++] = String.format("%s+001.mp3", getLanguageDir());
                    } else if (tmp10 != 0) {
                        file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp10);
                    }
                }
            }
        }

        return i;
    }

}
