/*
 * Turns a temperature reading into clip paths in the file array. It writes a report label picked
 * by temp[0] unless the product is NFC, then the inherited hundredDecode clip when the hundreds
 * digit is nonzero, and the last two digits from under_100. Optional decimal digits follow, and a
 * closing du.mp3 is always written. Each helper takes the next free index and returns the one
 * after its writes.
 */
package evvavik.lang.decode;

import evvavik.kd.KdRef;

public class ZhType extends LangCountry {
    @Override
    public void encoder(int[] temp, String[] file) {

        int i = 0;
        setLanguageDir(getLanguage());

        if (KdRef.getProduct() != KdRef.PRODUCT.NFC) {
            file[i++] = getLanguageDir() + temp_report_str[temp[0]];
        }

        //----------------------------------------: hundred

        int tmp = temp[1];
        int tmp100 = 0;

        tmp100 = (tmp / 100) % 10;

        // Both branches pass the hundreds digit to under_100, which uses it to decide whether
        // teens and tens after a hundred take the a-suffixed ten clip.
        if (tmp100 > 0) {
            i = hundredDecode(tmp, i, false, file);
            i = under_100(tmp100, tmp % 100, i, file);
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
        // After a hundreds part, 1 to 9 are bridged by 000+.mp3: 103 gives the hundred clip,
        // 000+.mp3, 003.mp3.
        if (hundredtmp > 0 && tmp < 10 && tmp > 0) {
            file[i++] = String.format("%s%03d+.mp3", getLanguageDir(), 0);
            file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp);
        } else {
            // Teens after a hundred use the a-suffixed ten clip and then the unit, so 115 gives
            // 010a.mp3 and 005.mp3.
            if (hundredtmp > 0 && tmp < 20 && tmp > 10) {// 111~119
                file[i++] = String.format("%s%03da.mp3", getLanguageDir(), 10);
                file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp - 10);
            } else {
                // With the cases above already taken, the only remainder that reaches this branch
                // is 10, so 110 ends in 010a.mp3.
                if (hundredtmp > 0 && tmp > 0 && tmp < 20) {   //x10
                    tmp100 = tmp / 10;
                    if (tmp100 == 1) {
                        file[i++] = String.format("%s%03da.mp3", getLanguageDir(), 10);
                    } else {
                        file[i++] = String.format("%s%02d0.mp3", getLanguageDir(), tmp100);
                    }
                } else {
                    // 20 to 99 speak the tens clip and any nonzero unit, with or without hundreds:
                    // 47 gives 040.mp3 and 007.mp3.
                    if (tmp >= 20) {    //20~99, x20~x99
                        tmp10 = tmp % 10;
                        tmp100 = tmp / 10;
                        file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp100 * 10);
                        if (tmp10 != 0)
                            file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp10);
                    } else {
                        // Without a hundreds part, teens use the plain ten clip, so 15 gives
                        // 010.mp3 and 005.mp3, and 0 to 10 use one clip each, with 0 as 000.mp3; a
                        // hundreds part with remainder 0 writes nothing here.
                        if (hundredtmp == 0 && tmp > 10 && tmp < 20) { //11~19
                            file[i++] = String.format("%s%03d.mp3", getLanguageDir(), 10);
                            file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp % 10);
                        } else {
                            if (hundredtmp == 0 && tmp >= 0) {
                                file[i++] = String.format("%s%03d.mp3", getLanguageDir(), tmp);
                            }
                        }
                    }
                }
            }
        }
        return i;
    }

}
