/*
 * Voices a temperature reading as German-style mp3 paths. It writes an optional lead-in, then the
 * hundreds through the inherited hundredDecode, then the rest through under_100 with units before
 * tens (45 gives 005, and, 040). An optional decimal part and a unit chosen by ProductRef.Scale
 * follow.
 */
package evvavik.lang.decode;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

public class DeType extends LangCountry{
	public DeType() {}

	@Override
	public int under_100(int hundreds,int value,int index, String[] voice) {
		int baseIndex = index;
		if (value > 20) {
			int zuo = value % 10;
			int gao = value / 10;
			if (zuo != 0) {
				voice[baseIndex++] = String.format("%s%03d.mp3", getLanguageDir(),zuo);
				voice[baseIndex++] = String.format("%sand.mp3", getLanguageDir());
			}
			voice[baseIndex++] = String.format("%s%03d.mp3", getLanguageDir(),gao * 10);
		}
		else if((value == 0 && hundreds == 0)||value>0)
			voice[baseIndex++] = String.format("%s%03d.mp3", getLanguageDir(),value);
		return baseIndex;
	}

	@Override
	public void encoder(int[] value, String[] voice) {
		setLanguageDir(getLanguage());
		
		int index = 0;
		
		if(KdRef.getProduct()!=KdRef.PRODUCT.NFC){
			if(ProductRef.screen_type==SCREEN_TYPE.MEASURE.ordinal())
				voice[index++] = getLanguageDir()+"your_body_temperature_is.mp3";
			else
				voice[index++] = getLanguageDir()+"your_body_temperature_was.mp3";
		}
		// The lead-in is skipped for NFC products and reads "is" only on the measure screen.
		int hundreds = value[1]/100%10;
		
		if(hundreds>0)	index = hundredDecode(value[1], index, false, voice);
		index = under_100(hundreds, value[1]%100, index, voice);	
		
		int other=0;
		switch(value.length){
		case 4: 
			// Two decimal digits become one number: .25 is voiced as 25, and .05 as 0 then 5.
			other=value[2]*10+value[3];
			break;
		case 3:
			other=value[2];
			break;
		}
		if(other!=0){
			voice[index++] = getLanguageDir()+"point.mp3";
			// One decimal digit is passed with a nonzero hundreds argument, which only matters for
			// zero, and zero is already excluded here.
			if(value.length == 3) index=under_100(1, other,index, voice);
			else if(value.length == 4) {
				if(value[2]==0) index=under_100(0, 0, index, voice);
				index=under_100(0, other,index, voice);
			}
		}
		
		if(ProductRef.Scale==true)
			voice[index] = getLanguageDir()+"degree_c.mp3";
		else
			voice[index] = getLanguageDir()+"degree_f.mp3";
	}

}
