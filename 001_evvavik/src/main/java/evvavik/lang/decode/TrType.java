/*
 * Builds the clip path list for a temperature reading in the file array. It writes an intro unless
 * the product is NFC, then the hundred clip from the inherited hundredDecode and the last two
 * digits from under_100. Optional decimal digits follow, then a unit clip picked by temp[0], and a
 * closing idi.mp3 outside the measure screen. Each helper takes the next free index and returns
 * the one after its writes.
 */
package evvavik.lang.decode;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

public class TrType extends LangCountry {

    @Override
    public void encoder(int[] temp, String[] file) {

        int i = 0;

        setLanguageDir(getLanguage());


        if (KdRef.getProduct() != KdRef.PRODUCT.NFC) {
            file[i++] = getLanguageDir() + "your_body_temperature_is.mp3";
        }

        //----------------------------------------: hundred

        int tmp = temp[1];
        int tmp100 = 0;

        tmp100 = (tmp / 100) % 10;

        // hundredDecode is called only when the hundreds digit is nonzero; under_100 still
        // receives that digit and uses it to decide whether a zero clip is needed.
        if (tmp100 > 0) {
            i = hundredDecode(tmp, i, false, file);
        }


        tmp = tmp % 100;

        i = under_100(tmp100, tmp, i, file);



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

        // temp[0] equal to 1 selects Fahrenheit; every other value, 0 included, selects Celsius.
        if (temp[0] == 1) {
            file[i++] = getLanguageDir() + "degree_f.mp3";  //F
        } else
            file[i++] = getLanguageDir() + "degree_c.mp3";  //C

        if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal())
            file[i++] = getLanguageDir() + "idi.mp3";

    }

    @Override
    public int under_100(int hundredtmp, int tmp, int i, String[] file) {
        int tmp100 = 0;
        int tmp10 = 0;
        // A hundreds part followed by 1 to 9 inserts 000.mp3 before the digit, so 102 speaks the
        // hundred clip, 000.mp3, 002.mp3.
        if (hundredtmp > 0 && tmp < 10 && tmp > 0) {
            file[i++] = String.format("%s%03d.mp3", getLanguageDir(), 0);
            file[i++] = String.format("%s%03d.mp3", getLanguageDir(), (tmp));
        } else {
            // From 10 up the tens clip comes first and the units follow only when nonzero: 47
            // gives 040.mp3 and 007.mp3, and 110 gives 010.mp3 after the hundred.
            if (tmp >= 10) {
                tmp10 = tmp % 10;
                tmp100 = tmp / 10;
                file[i++] = String.format("%s%03d.mp3", getLanguageDir(), (tmp100 * 10));
                if (tmp10 != 0)
                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp10);
            } else {
                // Single digits, zero included, are spoken only without a hundreds part, so 200
                // ends after its hundred clip.
                if (tmp >= 0 && hundredtmp == 0) {
                    file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp);
                }
            }
        }

        return i;
    }
}
