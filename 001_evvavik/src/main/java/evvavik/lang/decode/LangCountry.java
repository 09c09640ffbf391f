/*
 * Base speaker that turns readings into arrays of audio file paths, one path per clip, in playback
 * order. Each String encoder first rebuilds the directory from ProductRef, then writes a report or
 * lead file. It sends the hundreds through hundredDecode and the rest through under_100, advancing
 * a shared count index that it returns. Subclasses change wording by overriding those two helpers,
 * which the encoders here call through overriding. The int[] forms do nothing and return 0.
 */
package evvavik.lang.decode;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class LangCountry implements LanguageInterface {
    private String language;
    private String languageDir;


    @Override
    public int encoder(int report, int value, int count,String str[]) {
        //hundred without and
        return hundredWithoutAnd(report,value,count,str);
    }

    /**
     * Reads value2 to one decimal by rounding value2*10. For example, 98.6 becomes 986, speaking
     * the report file, 090.mp3, 008.mp3, point.mp3, 006.mp3. A zero tenth adds no point.
     */
    @Override
    public int encoder(int report, float value2, int count,String str[]) {

        setLanguageDir(getLanguage());
        //report
        str[count] = getLanguageDir() + report_str[report];
        count++;

        int value = Math.round(value2*10);
        //hundredDigit
        if(value/10/100%10 > 0){
            count =  hundredDecode(value/10,count,false,str);
        }
        //Point
        int posValue = value/10%100;
        int negValue = value%10;


        //0~99
        count = under_100(0, posValue,count,str);

        if(negValue > 0){
            str[count] = getLanguageDir() + "point.mp3"; //point
            count++;
            str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),negValue);
            count++;
        }
        return count;
    }

    @Override
    public int under_100(int d2,int d,int count,String str[]){
        //10 ~99
        if(d > 20){
            int lessDegit = d%10;
            int moreDegit = d/10;
            str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),moreDegit*10);
            count++;
            if(lessDegit != 0){
                str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),lessDegit);
                count++;
            }

        }else if(d>0){
            str[count] = String.format("%s%03d.mp3"	,getLanguageDir(), d);
            count++;
        }
        return count;
    }

    @Override
    public void encoder(int[] d, String[] str) {
        setLanguageDir(getLanguage());

		/*for measure
		0 C or F -> Temp
		1,2,3 -> Temp_bind + digit
		 */
        if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
            str[0] = getLanguageDir() + "your_body_temperature_is.mp3";
        }else{
            str[0] = getLanguageDir() + "your_body_temperature_was.mp3";
        }
        int count = 1;
        int hundredDigit = d[1]/100 % 10;//hundredDigit
        //hundredDigit
        if(hundredDigit > 0){
            count =  hundredDecode(d[1],count,false,str);
        }

        count = under_100(hundredDigit,d[1] % 100,count,str);

        switch (d.length) {

            case 4:
                if(d[2] != 0 || d[3] != 0){
                    str[count] = getLanguageDir() + "point.mp3";
                    count++;
                    str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d[2]);
                    count++;
                    str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d[3]);
                    count++;
                }
                break;

            case 3:
                if(d[2] != 0 ){
                    str[count] = getLanguageDir() + "point.mp3";
                    count++;
                    str[count] = String.format("%s%03d.mp3"	,getLanguageDir(),d[2]);
                    System.out.println(str[count]);
                    count++;
                }
                break;
        }

        if(d[0] == 1){
            str[count] = getLanguageDir() + "degree_f.mp3";
        }else{
            str[count] = getLanguageDir() + "degree_c.mp3";
        }

    }

    @Override
    public int encoder(int report, float value2, int count, int[] str) {
        return 0;
    }

    @Override
    public int encoder(int report, int value, int count, int[] str) {
        return 0;
    }

    @Override
    public void encoder(int[] d, int[] str) {

    }

    @Override
    public int under_100(int d2, int d, int count, int[] str) {
        return 0;
    }

    public String getLanguageDir() {
        return languageDir;
    }

    /**
     * The argument is ignored, and the directory is rebuilt from ProductRef on every call. That is
     * why each encoder calls this before writing paths.
     */
    public void setLanguageDir(String languageDir) {
        this.languageDir = ProductRef.rawFileDir+"/"+ProductRef.select_other_language+"/";
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }


    /**
     * Reports 7 and 12 stop after their clip. Otherwise, in this class, report 3 with 72 gives
     * pulse.mp3, 070.mp3, 002.mp3.
     */
    public int hundredWithoutAnd(int report,int value,int count,String str[]){

        setLanguageDir(getLanguage());
        str[count] = getLanguageDir() + report_str[report];
        count++;
        //reports 7 and 12 are spoken without a value
        if(report == 7 || report == 12){
            return count;
        }

        //hundredDigit
        count =  hundredDecode(value,count,false,str);
        count = under_100(value/100 % 10,value % 100,count,str);

        return count;
    }

    /**
     * Same as hundredWithoutAnd, but asks hundredDecode for and.mp3. With SharedPrefsUtil.Language
     * other than 15, 120 gives 100.mp3, and.mp3, 020.mp3.
     */
    public int hundredWithAnd(int report,int value,int count,String str[]){

        setLanguageDir(getLanguage());
        str[count] = getLanguageDir() + report_str[report];
        count++;
        //reports 7 and 12 are spoken without a value
        if(report == 7 || report == 12){
            return count;
        }

        //hundredDigit
        count =  hundredDecode(value,count,true,str);
        count = under_100(value/100 % 10,value % 100,count,str);

        return count;
    }

    /**
     * Reads only the hundreds digit. When SharedPrefsUtil.Language is 15, the hundreds file is
     * kept only if the remainder does not end in 0 or the number is an exact hundred: 130 gets
     * none, while 135 and 200 do. The and.mp3 step does not depend on that choice.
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

            if(negative>0 && and){
                nums_str[count] = getLanguageDir() + "and.mp3";
                count++;
            }
        }
        return count;
    }
}
