/*
 * Builds Spanish-style voice prompts as mp3 paths under the language directory. The int and array
 * encoders reset the directory, write a lead-in and voice the hundreds themselves. They leave the
 * rest below 100 to under_100, where some numbers take a "+"-suffixed file.
 */
package evvavik.lang.decode;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

public class EsType extends LangCountry {
	public EsType() {}

	/*
	 * Values up to 30 have their own file, 1 and 21 use the "+" variant;
	 * above 30 the tens are followed by "and" and the units.
	 */
	@Override
	public int under_100(int hundred,int value,int index, String[] voice) {
		int baseIndex=index;
		if(value==0&&hundred==0)
			voice[baseIndex++] = String.format("%s%03d.mp3",getLanguageDir(),value);
		else if((value > 0) && (value <= 30)){			
			if(value==21||value==1) voice[baseIndex++] = String.format("%s%03d+.mp3", getLanguageDir(),value);
			else					voice[baseIndex++] = String.format("%s%03d.mp3",getLanguageDir(),value);
		}
		else if (value > 30) {
			int zuo = value % 10;
			int gao = value / 10;
			// Tens come first here: 41 gives 040, and, 001+.
			voice[baseIndex++] = String.format("%s%03d.mp3", getLanguageDir(),gao*10);
			if (zuo != 0) {
				voice[baseIndex++] = getLanguageDir()+"and.mp3";
				if(zuo==1) 	voice[baseIndex++] = String.format("%s%03d+.mp3", getLanguageDir(),zuo);
				else    	voice[baseIndex++] = String.format("%s%03d.mp3",getLanguageDir(),zuo);
			}
		}
		return baseIndex;
	}

	@Override
	public int encoder(int type,int value,int index, String[] voice) {
		setLanguageDir(getLanguage());
		voice[index++] = getLanguageDir()+report_str[type];
		
		// Type 7 voices the lead-in alone and ignores value.
		if(type==7) return index;
		
		int hundreds = value/100%10;
		int value2 = (value - hundreds*100);
		if (hundreds > 0) {
			int hundredValue = hundreds * 100;
			// A hundred followed by more uses the "+" file, so 105 gives 100+, and, 005, and 125
			// gives 100+, 025. A lone 100 gives 100.
			if(hundreds == 1 && value2!=0)	voice[index++] = String.format("%s%03d+.mp3", getLanguageDir(),hundredValue);
			else							voice[index++] = String.format("%s%03d.mp3", getLanguageDir(),hundredValue);
			// "and" is inserted only when the remainder is 1 to 9.
			if (value2 > 0 && value2<10)  voice[index++] =getLanguageDir()+"and.mp3";
		}
		index = under_100(hundreds, value%100,index, voice);
		return index;
	}

	@Override
	public void encoder(int value[], String[] voice) {
		setLanguageDir(getLanguage());
		int index=0;
		if(KdRef.getProduct()!=KdRef.PRODUCT.NFC){
			if(ProductRef.screen_type==SCREEN_TYPE.MEASURE.ordinal()) voice[index++] = getLanguageDir()+"your_body_temperature_is.mp3";
			else voice[index++] = getLanguageDir()+"your_body_temperature_was.mp3";
		}
		
		int hundreds = value[1] / 100%10;
		// Here value2 is just the last two digits, and the hundreds choices match the int encoder.
		int value2 = (value[1] % 100);
				
		if (hundreds > 0) {
			if(hundreds == 1 && value2!=0)	voice[index++] = String.format("%s%03d+.mp3", getLanguageDir(),hundreds*100);
			else							voice[index++] = String.format("%s%03d.mp3", getLanguageDir(),hundreds*100);
			if (value2 > 0 && value2<10) {
				voice[index++] = getLanguageDir()+"and.mp3";
			}
		}
		index = under_100(hundreds, value[1]%100,index, voice);
		
		switch(value.length){
		case 3:
			if (value[2]!=0) {				
				voice[index++] = getLanguageDir()+"point.mp3";
				voice[index++] = String.format("%s%03d.mp3",getLanguageDir(), value[2]);
			}
			break;
		case 4:
			if(value[2]!=0 || value[3]!=0){
				voice[index++] = getLanguageDir()+"point.mp3";
				// Two decimals are voiced as one number, with a leading 000 when the first digit
				// is zero. So .05 gives point, 000, 005, and .25 gives point, 025.
				if(value[2]==0)voice[index++] = String.format("%s%03d.mp3", getLanguageDir(),0);
				index=under_100(hundreds, value[2]*10+value[3],index, voice);
			}
			break;
		}
		
		// value[0] of 1 selects Fahrenheit, and anything else selects Celsius.
		if(value[0]==1) voice[index++] = getLanguageDir()+"degree_f.mp3";
		else			voice[index++] = getLanguageDir()+"degree_c.mp3";
	}
}
