/*
 * Turns numbers into clip paths in the caller's file array for two uses: a report label followed
 * by a value, and a full temperature reading. The reading has an intro, the integer part, decimal
 * digits and a unit chosen by ProductRef.Scale. Both paths speak the integer through int2str,
 * which starts at the given index and returns the one after its last write, so further clips can
 * be appended.
 */
package evvavik.lang.decode;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

public class VnType extends LangCountry {

    @Override
    public int encoder(int report, int value, int i, String[] file) {
        setLanguageDir(getLanguage());
        file[i++] = getLanguageDir() + report_str[report];

        // Report 7 speaks only its label and takes no value.
        if (report == 7)
            return i;

        return int2str(value, i, file);
    }


    @Override
    public void encoder(int[] temp, String[] file) {
        int i = 0;

        setLanguageDir(getLanguage());
        setLanguageDir(getLanguage());

        if (KdRef.getProduct() != KdRef.PRODUCT.NFC) {
            if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal())
                file[i++] = getLanguageDir() + "your_body_temperature_is.mp3";
            else
                file[i++] = getLanguageDir() + "your_body_temperature_was.mp3";
        }

        i = int2str(temp[1], i, file);

        switch (temp.length) {
            case 4:
                // Each decimal slot holds one digit, so the sum is zero only when both are zero,
                // and then no point or digits are spoken.
                if ((temp[2] * 10 + temp[3]) != 0) {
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

    public int int2str(int tmp, int i, String[] file) {
        int tmp10 = 0;
        int tmp1 = 0;
        boolean check_hvac = false;

        // Hundreds of 1 to 3 use one combined clip, so 250 gives 200.mp3; 400 and above speak the
        // digit clip and then 100.mp3, so 450 gives 004.mp3 and 100.mp3. check_hvac records that a
        // hundreds part was spoken.
        if (tmp <= 399 && tmp >= 100) {
            file[i++] = String.format("%s%s00.mp3", getLanguageDir(), tmp / 100);
            check_hvac = true;
        } else if (tmp >= 100) {
            file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp / 100);
            file[i++] = String.format("%s%03d.mp3", getLanguageDir(), 100);
            check_hvac = true;
        }

        tmp = tmp % 100;

        // A negative value leaves a negative remainder, so nothing is written and i comes back
        // unchanged.
        if (tmp >= 0) {
            if (check_hvac) {
                // After a hundreds part, a zero tens digit is bridged by 000+.mp3, so 105 gives
                // 100.mp3, 000+.mp3, +005.mp3.
                tmp10 = tmp / 10;
                if (tmp10 > 0)
                    file[i++] = String.format("%s%02d0.mp3", getLanguageDir(), tmp10);
                else if (tmp != 0)
                    file[i++] = String.format("%s%03d+.mp3", getLanguageDir(), 0);

                tmp1 = tmp % 10;
                // A units digit of 5 after tens or hundreds uses +005.mp3 instead of 005.mp3, so
                // 35 gives 030.mp3 and +005.mp3.
                if (tmp1 == 5)
                    file[i++] = String.format("%s+%03d.mp3", getLanguageDir(), 5);
                else if (tmp1 != 0)
                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp1);
            } else {
                // With no hundreds part, 0 is spoken as 000.mp3 and 1 to 9 as one clip each, so a
                // lone 5 stays 005.mp3.
                if (tmp == 0) {
                    file[i++] = String.format("%s000.mp3", getLanguageDir());
                } else {
                    tmp10 = tmp / 10;
                    if (tmp10 == 0) {
                        file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp % 10);
                    } else {
                        if (tmp10 == 1)
                            file[i++] = String.format("%s%02d0.mp3", getLanguageDir(), tmp10);
                        else if (tmp10 > 1)
                            file[i++] = String.format("%s%02d0.mp3", getLanguageDir(), tmp10);

                        tmp1 = tmp % 10;
                        if (tmp1 == 5)
                            file[i++] = String.format("%s+%03d.mp3", getLanguageDir(), 5);
                        else if (tmp1 != 0)
                            file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp1);
                    }
                }
            }
        }
        return i;
    }
}
