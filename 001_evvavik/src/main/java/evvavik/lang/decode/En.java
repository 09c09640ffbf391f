/*
 * Maps numbers to English raw resource ids instead of file paths, writing them into an int array
 * for later playback. Encoders put a report or temperature lead-in first, then hundreds and "and",
 * then under_100's tens-then-units sequence, then decimals and, for temperatures, a unit.
 */
package evvavik.lang.decode;

import android.util.Log;

import com.evvavik.dev.R;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

public class En extends LangCountry {
	/**
	 * Lead-in clips, indexed by the type argument of the int and float encoders.
	 */
	static final int report[]={
		R.raw.english_resultinwho,
		
		R.raw.english_systolic,
		R.raw.english_diastolic,
		R.raw.english_pulse,
		R.raw.english_systolic_result,
		R.raw.english_diastolic_result,
		R.raw.english_pulse_result,
        R.raw.english_glucose_is,
        R.raw.english_glucose_was,
        R.raw.english_glucose_is,
        R.raw.english_glucose_is,
        R.raw.english_glucose_was,
        R.raw.english_your_body_weight_is
	};	
	
	/**
	 * Rows 0 to 20 hold the numbers themselves, rows 21 to 27 the tens 30 to 90, and rows 28 to 33
	 * the hundreds 100 to 600. Only the first clip of a row is read here.
	 */
	private static final int reportValue[][]={
			//0
			{R.raw.english_000},
			{R.raw.english_001},
			{R.raw.english_002},
			{R.raw.english_003},
			{R.raw.english_004},
			{R.raw.english_005},
			{R.raw.english_006},
			{R.raw.english_007},
			{R.raw.english_008},
			{R.raw.english_009},
			//10
			{R.raw.english_010},
			{R.raw.english_011},
			{R.raw.english_012},
			{R.raw.english_013},
			{R.raw.english_014},
			{R.raw.english_015},
			{R.raw.english_016},
			{R.raw.english_017},
			{R.raw.english_018},
			{R.raw.english_019},
			//20
			{R.raw.english_020},
			
			//30~90
			{R.raw.english_030},
			{R.raw.english_040},
			{R.raw.english_050},
			{R.raw.english_060},
			{R.raw.english_070},
			{R.raw.english_080},
			{R.raw.english_090},
			
			//100
			{R.raw.english_100,R.raw.english_100a},
			{R.raw.english_200},
			{R.raw.english_300},
			{R.raw.english_400},
			{R.raw.english_500},
			{R.raw.english_600}
	};

	@Override
	public int under_100(int hundreds, int value,int index, int[] voice) {
		int baseIndex = index;
		// if hundreds >0 and value>0 and value<10
		if (hundreds > 0 && value < 10 && value > 0) {
			voice[baseIndex++] = (reportValue[value][0]);
		}
		else if (value > 20) {
			int zuo = value % 10;
			int gao = value / 10;		
			// Tens are found at gao+18, so 45 reads row 22 for forty and then row 5, and 21 to 29
			// land on row 20.
			voice[baseIndex++] = (reportValue[gao+18][0]);
			if (zuo != 0) voice[baseIndex++] = (reportValue[zuo][0]);
		}
		else if(value>0) {
			voice[baseIndex++] = (reportValue[value][0]);
		}
		// A value of 0 adds nothing, whatever the hundreds.
		return baseIndex;
	}

	@Override
	public int encoder(int type, int value,int index, int[] voice) {
		voice[index++]=report[type];

		int hundreds = value/100%10;
		value=(value-hundreds*100);
		if (hundreds > 0) {
			// Hundreds sit at row hundreds+27, so 125 gives row 28, and, twenty, five.
			voice[index++] = (reportValue[hundreds+27][0]);
			if (value > 0) voice[index++] = R.raw.english_and;
		}
		index = under_100(hundreds, value%100,index, voice);

		return index;
	}

	@Override
	public int encoder(int type,float value,int index, int[] voice) {
		
		int zhengshu = (int)Math.round(value*10)/10;
		int xiaoshu = (int)Math.round(value*10)%10;
		
		Log.v("ph","value="+value+";intData="+zhengshu+";notIntPos="+xiaoshu);
		
		voice[index++]=report[type];

		// Here a hundred is voiced without "and": 120.5 gives the lead-in, one hundred, twenty,
		// point, five.
		if(zhengshu>=100){
			voice[index++] = (reportValue[27+zhengshu/100][0]);
			zhengshu = zhengshu%100;
		}
				
		index = under_100(0, zhengshu,index, voice);
		if (xiaoshu>0) {
			voice[index++] = R.raw.english_point;
			voice[index++] = (reportValue[xiaoshu][0]);
		}
		
		return index;
	}

	@Override
	public void encoder(int value[], int[] voice) {
		int index=0;
		
		if(KdRef.getProduct()!=KdRef.PRODUCT.NFC){
			if(ProductRef.screen_type==SCREEN_TYPE.MEASURE.ordinal())
				voice[index++] = R.raw.english_your_body_temperature_is;
			else
				voice[index++] = R.raw.english_your_body_temperature_was;
		}
		
		int hundredValue = value[1]/100%10;
		int rest = (value[1]-hundredValue*100);

		if (hundredValue > 0) {
			voice[index++] = (reportValue[hundredValue+27][0]);
			if (rest > 0) voice[index++] = R.raw.english_and;
		}
		index = under_100(hundredValue, value[1]%100,index, voice);
		
		switch(value.length){
		case 3:
			if (value[2]!=0) {
				voice[index++] = R.raw.english_point;
				voice[index++] = (reportValue[value[2]][0]);
			}
			break;
		case 4:
			// Once either decimal digit is nonzero, both are voiced one by one.
			if(value[2]!=0 || value[3]!=0)
			{
				voice[index++] = R.raw.english_point;
				voice[index++] = (reportValue[value[2]][0]);
				voice[index++] = (reportValue[value[3]][0]);
			}
			break;
		}
		// value[0] of 1 picks Fahrenheit and anything else Celsius. The unit fills the slot after
		// the number without advancing index.
		if (value[0]==1) voice[index] = R.raw.english_fahrenheit;
		else voice[index] = R.raw.english_celsius;
	}
}
