package evvavik.lang.decode;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

/**
 * English from a downloaded pack: the base decoder's wording, with "and" after a hundred that has
 * a remainder (105 gives 100, and, 005), as the built-in English voice says it.
 */
public class EnType extends LangCountry {

    @Override
    public int encoder(int report, int value, int count, String str[]) {
        return hundredWithAnd(report, value, count, str);
    }

    @Override
    public void encoder(int[] d, String[] str) {
        setLanguageDir(getLanguage());
        int count = 0;
        if (KdRef.getProduct() != KdRef.PRODUCT.NFC) {
            if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal())
                str[count++] = getLanguageDir() + "your_body_temperature_is.mp3";
            else
                str[count++] = getLanguageDir() + "your_body_temperature_was.mp3";
        }
        int hundredDigit = d[1] / 100 % 10;
        if (hundredDigit > 0)
            count = hundredDecode(d[1], count, true, str);
        count = under_100(hundredDigit, d[1] % 100, count, str);

        if (d.length > 2 && (d[2] != 0 || (d.length > 3 && d[3] != 0))) {
            str[count++] = getLanguageDir() + "point.mp3";
            for (int i = 2; i < d.length; i++)
                str[count++] = String.format("%s%03d.mp3", getLanguageDir(), d[i]);
        }
        // The unit is written without advancing count, so it is the last slot.
        str[count] = getLanguageDir() + (d[0] == 1 ? "degree_f.mp3" : "degree_c.mp3");
    }
}
