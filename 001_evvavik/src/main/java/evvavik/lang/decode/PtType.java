/*
 * Speaks numbers and temperatures with and.mp3 joining hundreds to the rest and tens to units,
 * writing audio file paths into the caller's array. Its report encoder goes through the inherited
 * hundredWithAnd, which calls the hundredDecode and under_100 defined here. The temperature
 * encoder repeats the hundreds step inline and reads two decimal digits as one number.
 */
package evvavik.lang.decode;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

public class PtType extends LangCountry {


    /**
     * Reports 7 and 12 still stop after their clip, as hundredWithAnd decides.
     */
    @Override
    public int encoder(int report, int value, int count, String[] str) {
        //hundred
        return hundredWithAnd(report,value,count,str);
    }




    @Override
    public int hundredDecode(int d,int count,Boolean and,String nums_str[]){
        int hundredDegit = d/100 % 10;//hundredDigit
        int negative = d % 100;
        if(hundredDegit > 0){
            if(hundredDegit == 1 && negative != 0){
                nums_str[count] = String.format("%s%03d+.mp3"	,getLanguageDir(),100*hundredDegit);
            }else{
                nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),100*hundredDegit);
            }
            count++;
            if(negative>0 && and){
                nums_str[count] = getLanguageDir() + "and.mp3";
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
        int hundred = d[1]/100 % 10*100;//hundredDigit
        int negative = d[1] - hundred;

        if(hundredDegit > 0){
            if(hundredDegit == 1 && negative != 0){
                nums_str[count] = String.format("%s%03d+.mp3"	,getLanguageDir(),hundred);
            }else{
                nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),hundred);
            }

            count++;
            // Here and.mp3 follows the hundred whenever anything remains, with no flag to turn it
            // off.
            if(negative>0){
                nums_str[count] = getLanguageDir() + "and.mp3";
                count++;
            }
        }
        count = under_100(hundredDegit,d[1] % 100,count,nums_str);


        switch (d.length) {
            case 4:
                if(d[2] != 0 || d[3] != 0){
                    nums_str[count] = getLanguageDir() + temp_report_str[2];
                    count++;
                    // The two digits are read as one number, so a leading zero decimal is spoken
                    // first as 000.mp3. Thus 36.05 gives point.mp3, 000.mp3, 005.mp3, and 36.25
                    // gives point.mp3, 020.mp3, and.mp3, 005.mp3.
                    if(d[2] == 0){
                        nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),0);
                        count++;
                    }
                    count = under_100(hundredDegit,d[2]*10+d[3],count,nums_str);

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
     * 1 to 19 use one file each. 20 and above give a tens file, then and.mp3 and the units when
     * nonzero, so 37 gives 030.mp3, and.mp3, 007.mp3. 0 writes nothing, and d2 is never read, so a
     * whole part of 0 is not spoken.
     */
    public int under_100(int d2,int d,int count, String nums_str[]){
        //1 ~ 19 have their own file
        if(d>0 && d<20){
            nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d);
            count++;
        }else if(d>=20){
            int lessDegit = d%10;
            int moreDegit = d/10;
            nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),moreDegit*10);
            count++;

            if(lessDegit!=0){

                nums_str[count] = getLanguageDir() + "and.mp3";
                count++;

                nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),lessDegit);
                count++;
            }
        }
        return count;
    }

}
