/*
 * Builds Arabic-style voice prompts as mp3 paths under the language directory, filling a caller's
 * String array from a start slot. The float and array encoders reset the directory from
 * getLanguage and write a lead-in file. They then write number files through under_100, where
 * units come before tens.
 */
package evvavik.lang.decode;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

public class ArType extends LangCountry{
	public ArType() {}

	/**
	 * Numbers above 20 are voiced units first, then "and", then tens: 45 gives 005.mp3, and.mp3,
	 * 040.mp3. Values 0 to 20 have one file each, and zero is voiced only with no hundred before it.
	 * Negatives add nothing. Returns the next free slot.
	 */
	@Override
	public int under_100(int hundred,int value,int index,String []voice) {
		int baseIndex=index;
		if(value>20){
			int zuo = value % 10;
			int gao = value / 10;
			if (zuo != 0) {
				voice[baseIndex++] = String.format("%s%03d.mp3", getLanguageDir(), zuo);
				voice[baseIndex++] = String.format("%sand.mp3", getLanguageDir());
			}
			voice[baseIndex++] = String.format("%s%03d.mp3", getLanguageDir(), gao*10);
		}
		else if(value>0 || hundred==0){
			voice[baseIndex++] = String.format("%s%03d.mp3", getLanguageDir(), value);
		}
		
		return baseIndex;
	}

	@Override
	public int encoder(int type,int value,int index, String[] voice) {
		// Whole numbers are handed entirely to the inherited hundredWithAnd.
		return hundredWithAnd(type, value, index, voice);
	}

	@Override
	public int encoder(int type,float value,int index, String[] voice) {
		setLanguageDir(getLanguage());
		voice[index++] = getLanguageDir()+report_str[type];
		
		// Rounds to one decimal first: 36.75 becomes 368 tenths, giving 36 and 8. A tenth of 0
		// voices no point.
		int zhengshu = (int)Math.round(value*10)/10;
		int xiaoshu = (int)Math.round(value*10)%10;
		// Passing 0 as the hundred makes a whole part of zero voice 000.mp3.
		index = under_100(0, zhengshu, index, voice);
		if (xiaoshu>0) {
			voice[index++] = getLanguageDir()+"point.mp3";
			voice[index++] = String.format("%s%03d.mp3", getLanguageDir(), xiaoshu);
		}
		return index;
	}

	@Override
	public void encoder(int value[], String[] voice) {
		setLanguageDir(getLanguage());
		int index=0;
		if(KdRef.getProduct()!=KdRef.PRODUCT.NFC){
			if(ProductRef.screen_type==SCREEN_TYPE.MEASURE.ordinal())
				voice[index++] = getLanguageDir()+"your_body_temperature_is.mp3";
			else
				voice[index++] = getLanguageDir()+"your_body_temperature_was.mp3";
		}
		// value[1] holds the whole part, and value[2] and value[3] hold the decimal digits. For
		// 102 this writes 100.mp3, and.mp3, then 002.mp3.
		int hundredValue = value[1]/100%10;
		int rest = (value[1] - hundredValue*100);
		if (hundredValue > 0) {
			voice[index++] = String.format("%s%03d.mp3" ,getLanguageDir(), hundredValue*100);
			if (rest > 0 ) {
				voice[index++] = getLanguageDir()+"and.mp3";
			}
		}
		// After a hundred, 100 yields 100.mp3 alone; under_100 is skipped since it would voice zero.
		if (hundredValue == 0 || value[1]%100 > 0)
			index = under_100(hundredValue, value[1]%100, index, voice);
		switch(value.length){
		case 3:
			if (value[2]!=0) {				
				voice[index++] = getLanguageDir()+"point.mp3";
				voice[index++] = String.format("%s%03d.mp3",getLanguageDir(), value[2]);
			}
			break;
		// Once either decimal is nonzero, both are voiced digit by digit, so .05 gives point,
		// 000.mp3, 005.mp3.
		case 4:
			if(value[2]!=0 || value[3]!=0)
			{
				voice[index++] = getLanguageDir()+"point.mp3";
				voice[index++] = String.format("%s%03d.mp3", getLanguageDir(),value[2]);
				voice[index++] = String.format("%s%03d.mp3", getLanguageDir(),value[3]);
			}
			break;
		}
		
		// The unit goes into the slot after the last number without advancing index.
		// ProductRef.Scale being true selects Celsius.
		if(ProductRef.Scale==true)
			voice[index] = getLanguageDir()+"degree_c.mp3";
		else
			voice[index] = getLanguageDir()+"degree_f.mp3";

	}
}
