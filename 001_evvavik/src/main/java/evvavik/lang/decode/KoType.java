/*
 * Speaks a temperature with the unit first and a closing is/was phrase last, writing audio file
 * paths into the caller's array. It keeps the inherited hundredDecode and overrides under_100,
 * which the inherited report and float encoders then also use.
 */
package evvavik.lang.decode;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

public class KoType extends LangCountry {

    @Override
    public void encoder(int d[] , String nums_str[]){

        setLanguageDir(getLanguage());
        int count =0;

		/*for measure
		0 C or F -> Temp
		1,2,3 -> Temp_bind + digit
		 */

        //0 C or F -> Temp
        if(KdRef.getProduct() != KdRef.PRODUCT.NFC ) {
            // temp_report_str is indexed by d[0], so 0 gives centigrade.mp3 and 1 gives
            // fahrenheit.mp3. This step is skipped for the NFC product, so the number then starts
            // at index 0.
            nums_str[0] = getLanguageDir() + temp_report_str[d[0]];
            count = 1;
        }

        int hundredDegit = d[1]/100 % 10;//hundredDigit
        //hundredDigit
        if(hundredDegit > 0){
            count =  hundredDecode(d[1],count,false,nums_str);
        }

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
                    System.out.println(nums_str[count]);
                    count++;
                }
                break;
        }

        nums_str[count] = getLanguageDir() + "du.mp3";
        count++;
        // This tests for the RESULT screen rather than MEASURE, and the final file is written
        // without advancing count.
        if(ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
            nums_str[count] = getLanguageDir() + "is.mp3"; //is
        }else{
            nums_str[count] = getLanguageDir() + "was.mp3"; //was
        }
    }

    /**
     * With a hundreds digit, 1 to 9 are preceded by 000.mp3, so 105 gives 100.mp3, 000.mp3,
     * 005.mp3. 10 and up always split into tens and units, so 15 gives 010.mp3 then 005.mp3.
     * Without hundreds, 0 to 9 use one file. A whole hundred adds nothing.
     */
    public int under_100(int d2,int d,int count, String nums_str[]){
        //0 ~99
        if(d2>0 && d<10 && d>0){
            nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(), 0);
            count++;
            nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d);
            count++;
        }else if(d >= 10){
            int lessDegit = d%10;
            int moreDegit = d/10;
            nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),moreDegit*10);
            count++;
            if(lessDegit != 0){
                nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),lessDegit);
                count++;
            }

        }else if(d2 == 0 && d>=0){
            nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(), d);
            count++;
        }
        return count;
    }

}
