package evvavik.lang.decode;

/**
 * The int-returning methods fill str from count and return the next free index. The void forms
 * fill the array from slot 0.
 */
public interface LanguageInterface {

    int encoder(int report, int value, int count,int str[]);
    int encoder(int report, float value2, int count,int str[]);
    int under_100(int d2,int d,int count,int str[]);
    void encoder(int[] d, int[] str);
    int encoder(int report, int value, int count,String str[]);
    int encoder(int report, float value2, int count,String str[]);
    int under_100(int d2,int d,int count,String str[]);
    void encoder(int[] d, String[] str);

    /**
     * Callers pass positions in this array as report numbers, and the encoders test 7 and 12 by
     * number, so the order must not change.
     */
    public final static String report_str[] = {"resultinwho.mp3" 		//0 result
            ,"systolic.mp3"  		//1 sys
            ,"diastolic.mp3"  		//2 dia
            ,"pulse.mp3"  			//3 pulse
            ,"systolic_result.mp3"  //4 sys result
            ,"diastolic_result.mp3" //5 dia result
            ,"pulse_result.mp3"  	//6 pulse result
            ,"per_minute.mp3"  		//7 per minute
            ,"glucose_is.mp3" 		//8 bloodGlucose is
            ,"glucose_was.mp3" 		//9 bloodGlucose was
            ,"mili_mole.mp3"		//10 milimole
            ,"mili_gram.mp3"		//11 milligram
            ,"idi.mp3"				//12 idi
            ,"kilograms.mp3" 		//13 weight KG
            ,"pounds.mp3"			//14 weight LB
            ,"stone.mp3"			//15 weight ST
            ,"your_body_weight_is.mp3" 	//16 weight bind KG
            ,"is.mp3"				//17 is
            ,"was.mp3"				//18 was
    };

    /**
     * KoType indexes this array with d[0] as the unit. Index 2 is the point file used before
     * decimals.
     */
    public final static String temp_report_str[] = {
            "centigrade.mp3"	//0  C
            ,"fahrenheit.mp3"	//1  F
            ,"point.mp3"		//2 point

    };



}
