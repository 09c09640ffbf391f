/*
 * Builds the ordered list of audio file paths that speak a temperature reading, in this order: a
 * lead phrase, the whole part, an optional point with decimal digits, then the unit. It reuses the
 * inherited hundredDecode and supplies its own under_100, which the inherited report and float
 * encoders also reach through overriding.
 */
package evvavik.lang.decode;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;

public   class IdType extends LangCountry {

    /**
     * d[0] of 1 selects degree_f.mp3 and any other value degree_c.mp3. d[1] is the whole part, and
     * a length of 3 or 4 adds one or two decimal digits. The last file is written without
     * advancing count.
     */
    public  void encoder(int d[] , String nums_str[]){

        setLanguageDir(getLanguage());

		/*for measure
		0 C or F -> Temp
		1,2,3 -> Temp_bind + digit
		 */
		if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
            nums_str[0] = getLanguageDir() + "your_body_temperature_is.mp3";
        }else{
            nums_str[0] = getLanguageDir() + "your_body_temperature_was.mp3";
        }
        int count = 1;
        int hundredDegit = d[1]/100 % 10;//hundredDigit
        //hundredDigit
        if(hundredDegit > 0){
            count =  hundredDecode(d[1],count,false,nums_str);
        }

        //a whole hundred is spoken by the hundred alone
        if(d[1]/100 <= 0 || d[1] % 100 != 0){
            count = under_100(hundredDegit,d[1] % 100,count,nums_str);
        }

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

        if(d[0] == 1){
            nums_str[count] = getLanguageDir() + "degree_f.mp3";
        }else{
            nums_str[count] = getLanguageDir() + "degree_c.mp3";
        }

    }

    /**
     * Numbers above 20 become a tens file plus a units file when nonzero, so 37 gives 030.mp3 then
     * 007.mp3. 1 to 20 use one file. Zero gives 000.mp3 only when d2 shows no hundreds digit.
     */
    public int under_100(int d2,int d,int count, String nums_str[]){
        //0 ~99
        if(d > 20){
            int lessDegit = d%10;
            int moreDegit = d/10;
            nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),moreDegit*10);
            count++;
            if(lessDegit != 0){
                nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),lessDegit);
                count++;
            }

        }else if(d > 0 || d2 == 0){
            nums_str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d);
            count++;
        }
        return count;
    }

}
