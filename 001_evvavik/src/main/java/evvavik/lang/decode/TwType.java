/*
 * Turns a temperature reading into clip paths in the file array. It writes a report label picked
 * by temp[0] unless the product is NFC, then the integer part temp[1] and optional decimal digits,
 * and always ends with du.mp3. Whole tens with a hundreds digit use one clip. Other values go
 * through the inherited hundredDecode and this class's under_100, each returning the next free
 * index.
 */
package evvavik.lang.decode;

import evvavik.kd.KdRef;

public class TwType extends LangCountry {


    @Override
    public void encoder(int[] temp, String[] file) {

        int i = 0;
        setLanguageDir(getLanguage());


        if (KdRef.getProduct() != KdRef.PRODUCT.NFC) {
            // temp[0] indexes temp_report_str, so it must be a valid index into that table.
            file[i++] = getLanguageDir() + temp_report_str[temp[0]];
        }

        //----------------------------------------: hundred

        int tmp = temp[1];
        int tmp100 = 0;

        tmp100 = (tmp / 100) % 10;

        if (tmp100 > 0) {
            // Values ending in zero with a hundreds digit, such as 100 or 130, are spoken as one
            // clip named after the whole value, for example 130.mp3.
            if (temp[1] % 10 == 0) {
                file[i++] = String.format("%s%03d.mp3", getLanguageDir(), temp[1]);
            } else {
                i = hundredDecode(tmp, i, false, file);
                i = under_100(tmp100, tmp % 100, i, file);
            }
        } else {
            i = under_100(tmp100, tmp % 100, i, file);
        }
        //--------------------------------------: decimal
        switch (temp.length) {
            case 3:
                if (temp[2] != 0) {
                    file[i++] = getLanguageDir() + "point.mp3";
                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), temp[2]);
                    System.out.println(file[i - 1]);
                }
                break;

            case 4:
                if (temp[2] != 0 || temp[3] != 0) {
                    file[i++] = getLanguageDir() + "point.mp3";

                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), temp[2]);
                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), temp[3]);
                }
                break;
        }

        file[i++] = getLanguageDir() + "du.mp3";
    }

    @Override
    public int under_100(int hundredtmp, int tmp, int i, String[] file) {
        int tmp10 = 0;
        int tmp100 = 0;
        // A hundreds part followed by 1 to 9 inserts 000+.mp3 before the digit: 105 gives the
        // hundred clip, 000+.mp3, 005.mp3.
        if (hundredtmp > 0 && tmp < 10 && tmp > 0) {
            file[i++] = String.format("%s%03d+.mp3", getLanguageDir(), 0);
            file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp);
        } else {
            if (hundredtmp > 0 && tmp >= 10) {
                tmp10 = tmp % 10;
                tmp100 = tmp / 10;
                if (tmp10 != 0) {
                    // With a hundreds part and nonzero units, 125 gives 020.mp3 and 005.mp3; units
                    // of zero instead join hundreds and tens into one clip, so 120 becomes
                    // 120.mp3.
                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp100 * 10);
                } else {
                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), hundredtmp * 100 + tmp100 * 10);
                }
                if (tmp10 != 0)
                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp10);

            } else {
                // Without a hundreds part, 11 to 99 split into tens and units, 1 to 10 use one
                // clip, and 0 writes nothing.
                if (tmp > 10) {
                    tmp10 = tmp % 10;
                    tmp100 = tmp / 10;
                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp100 * 10);
                    if (tmp10 != 0)
                        file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp10);
                } else if (tmp > 0) {
                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp);
                }
            }
        }
        return i;
    }
}
