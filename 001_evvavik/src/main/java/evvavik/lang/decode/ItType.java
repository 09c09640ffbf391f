/*
 * Turns a temperature into the ordered audio file paths that speak it, using its own rules for
 * numbers below a hundred and for hundreds. The lead phrase is left out for the NFC product, so
 * the number then starts at index 0. Its hundredDecode and under_100 replace the inherited ones,
 * so the inherited report and float encoders use them too. As a result, no and.mp3 is written by
 * this type.
 */
package evvavik.lang.decode;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class ItType extends LangCountry  {



    @Override
    public void encoder(int d[] , String nums_str[]){

        setLanguageDir(getLanguage());
        // Starts at 0 so that, when the lead phrase is skipped, the number fills the first slot.
        int count =0;

		/*for measure
		0 C or F -> Temp
		1,2,3 -> Temp_bind + digit

		for ir
		0 -> Temp_bind + digit
		 */

        //0 C or F -> Temp
        if(KdRef.getProduct() != KdRef.PRODUCT.NFC ) {
            if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                nums_str[0] = getLanguageDir() + "your_body_temperature_is.mp3";
            } else {
                nums_str[0] = getLanguageDir() + "your_body_temperature_was.mp3";
            }
            count = 1;
        }

        int hundredDegit = d[1]/100 % 10;//hundredDigit
        //hundredDigit
        if(hundredDegit > 0){
            // The and flag passed here is ignored by this class's hundredDecode.
            count =  hundredDecode(d[1],count,true,nums_str);
        }

        // Called even for whole hundreds. under_100 writes nothing when a hundreds digit is set
        // and the rest is 0, so 200 speaks only 200.mp3.
        count = under_100(hundredDegit,d[1] % 100,count,nums_str);


        switch (d.length) {

            case 4:
                if(d[2] != 0 || d[3] != 0){
                    nums_str[count] = getLanguageDir() + temp_report_str[2];
                    count++;
                    nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d[2]);
                    count++;
                    nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d[3]);
                    count++;
                }
                break;

            case 3:
                if(d[2] != 0 ){
                    nums_str[count] = getLanguageDir() + temp_report_str[2];
                    count++;
                    nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d[2]);
                    count++;
                }
                break;
        }


        //0 -> Temp_bind + digit
        if(d[0] == 1){
            nums_str[count] = getLanguageDir() + "degree_f.mp3";
        }else{
            nums_str[count] = getLanguageDir() + "degree_c.mp3";
        }
    }

    /**
     * Zero gives 000.mp3 only with no hundreds digit, and 1 to 30 use one file each. Above 30,
     * numbers ending in 0, 1 or 8 also use one file (31 gives 031.mp3, 38 gives 038.mp3). The rest
     * split into tens and units, so 37 gives 030.mp3 then 007.mp3.
     */
    public int under_100(int d2,int d,int count, String num_str[]){

        if(d2 == 0 && d == 0){
            num_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d);
            count++;
        }else if(d > 0 && d <=30){
            num_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d);
            count++;
        }else if(d > 30){
            int lessDegit = d % 10;
            switch (lessDegit){
                case 0:
                    num_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d);
                    count++;
                    break;
                case 8:
                    num_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d);
                    count++;
                    break;
                case 1:
                    num_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d);
                    count++;
                    break;
                default:
                    num_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d - lessDegit);
                    count++;
                    num_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),lessDegit);
                    count++;
                    break;
            }
        }
        return count;
    }

    /**
     * Same hundreds rule as the base class but without the and step. The hundreds file is written
     * unless SharedPrefsUtil.Language is 15. In that case it needs a remainder not ending in 0, or
     * an exact hundred: 130 gets no hundreds file because 30 ends in 0, while 135 and 200 get one.
     */
    public int hundredDecode(int d,int count,Boolean and,String nums_str[]){

        int hundredDegit = d/100 % 10;//hundredDigit
        int hundred = d/100 % 10*100;//hundredDigit
        int negative = d - hundred;



        if(hundredDegit > 0){
            if(SharedPrefsUtil.Language != 15){
                nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),hundred);
                count++;
            }else if(SharedPrefsUtil.Language == 15
                    && ((negative % 10 != 0) || (d % 100 ==0))){
                nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),hundred);
                count++;
            }
        }
        return count;
    }

}
