/*
 * Speaks numbers and temperatures with a plain hundreds file, no language rule, and and.mp3 as the
 * decimal separator, writing audio file paths into the caller's array. The report encoder and
 * under_100 replace the inherited ones. The float encoder is inherited, so it pairs the base
 * hundredDecode with the under_100 defined here.
 */
package evvavik.lang.decode;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

public class RuType extends LangCountry {

    @Override
    public int encoder(int report, int value, int count,String str[]){

        setLanguageDir(getLanguage());
        str[count] = getLanguageDir() + report_str[report];
        count++;

        // Only report 7 stops after its clip here; report 12 is followed by its value.
        if(report == 7) return count;

        int hundredDegit = value/100 % 10;//hundredDigit
        int hundred = hundredDegit*100;//hundredDigit

        //hundred
        if(hundredDegit > 0){

            str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),hundred);

            count++;
        }
        return under_100(hundredDegit,value%100,count,str);
    }

    /**
     * Zero with no hundreds gives 000.mp3, and 10 to 19 use one file each. Otherwise a tens file
     * and a units file are written, each only when nonzero: 45 gives 040.mp3, 005.mp3, and 7 gives
     * 007.mp3. A whole hundred adds nothing after its hundreds file.
     */
    @Override
    public int under_100(int d2,int d,int count, String nums_str[]){

        int moreDegit = d/10;
        int lessDegit = d%10;

        if(d2 == 0 && moreDegit == 0 && lessDegit == 0){
            nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d);
            count++;
        }else if(moreDegit == 1){
            nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d);
            count++;
        }else{

            if(moreDegit != 0){
                nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),moreDegit*10);
                count++;
            }

            if(lessDegit!=0){
                nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),lessDegit);
                count++;
            }
        }
        return count;
    }

    @Override
    public void encoder(int d[] , String nums_str[]){

        setLanguageDir(getLanguage());
        // Starts at 0 so the number fills the first slot when the NFC product skips the lead
        // phrase.
        int count =0;

		/*for measure
		0 C or F -> Temp
		1,2,3 -> Temp_bind + digit

		for ir
		0 -> Temp_bind + digit
		 */

        //0 C or F -> Temp
        if( KdRef.getProduct() != KdRef.PRODUCT.NFC ){
            if(ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()){
                nums_str[0] = getLanguageDir() + "your_body_temperature_is.mp3";
            }else{
                nums_str[0] = getLanguageDir() + "your_body_temperature_was.mp3";
            }
            count = 1;
        }

        int hundredDegit = d[1]/100 % 10;//hundredDigit

        //hundred
        if(hundredDegit > 0){
            nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),hundredDegit*100);
            count++;
        }

        count = under_100(hundredDegit,d[1] % 100,count,nums_str);

        switch (d.length) {

            case 4:
                if(d[2] != 0 || d[3] != 0){
                    // A leading zero decimal is spoken as 000.mp3, then both digits go to
                    // under_100 as one number. So 36.05 ends with and.mp3, 000.mp3, 005.mp3, and
                    // 36.15 ends with and.mp3, 015.mp3.
                    nums_str[count] = getLanguageDir() + "and.mp3";
                    count++;
                    if(d[2] == 0){
                        nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),0);
                        count++;
                    }
                    count = under_100(hundredDegit,d[2]*10+d[3],count,nums_str);

                }
                break;

            case 3:
                if(d[2] != 0 ){

                    nums_str[count] = getLanguageDir() + "and.mp3";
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
}
