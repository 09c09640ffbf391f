/*
 * Voices a temperature reading as French-style mp3 paths. It writes an optional lead-in, then
 * hundreds through the inherited hundredDecode and the rest through under_100. The unit comes
 * next, followed by any decimal part.
 */
package evvavik.lang.decode;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

public class FrType extends LangCountry {
	public FrType() {}

	@Override
	public int under_100(int hundreds, int value,int index, String[] voice) {
		int baseindex = index;
		if (value > 20) {

			if (value > 69) {
				// From 80 up the number is 080 plus the remainder, so 95 gives 080, 015.
				if (value > 79) {
					// 80 <=
					voice[baseindex++] = String.format("%s%03d.mp3", getLanguageDir(),80);
					if (value != 80)
						voice[baseindex++] = String.format("%s%03d.mp3",getLanguageDir(),value-80);
				} else {

					switch (value) {
					case 70:
					case 71:
						voice[baseindex++] = String.format("%s%03d.mp3",
								getLanguageDir(),value);
						break;
					// 72 to 79 are 060 plus the remainder, so 75 gives 060, 015. 70 and 71 have
					// their own files.
					default:
						voice[baseindex++] = String.format("%s%03d.mp3",
								getLanguageDir(),60);
						voice[baseindex++] = String.format("%s%03d.mp3",
								getLanguageDir(),value-60);
						break;
					}
				}
			} else { // 21 ~69
				int tenth = value / 10;
				int units = value % 10;
				// Numbers ending in 1 from 21 to 61 have their own file, so 41 gives 041, while 46
				// gives 040, 006.
				if (units == 1) {
					voice[baseindex++] = String.format("%s%03d.mp3", getLanguageDir(),value);
				} else {
					voice[baseindex++] = String.format("%s%03d.mp3", getLanguageDir(),tenth * 10);
					if (units != 0) {
						voice[baseindex++] = String.format("%s%03d.mp3", getLanguageDir(),units);
					}
				}
			}

		} else if ( (value == 0 && hundreds == 0) || value>0) {
			voice[baseindex++] = String.format("%s%03d.mp3", getLanguageDir(),value);
		}
		return baseindex;
	}

	@Override
	public void encoder(int[] value, String[] voice) {
		setLanguageDir(getLanguage());
		
		int index=0;
		if (KdRef.getProduct()!=KdRef.PRODUCT.NFC) {
			if(ProductRef.screen_type==SCREEN_TYPE.MEASURE.ordinal())
				voice[index++] = getLanguageDir()+"your_body_temperature_is.mp3";
			else
				voice[index++] = getLanguageDir()+"your_body_temperature_was.mp3";
		}
		int hundreds = value[1] / 100%10;

		if (hundreds>0) index = hundredDecode(value[1], index, false, voice);
		index =under_100(hundreds, value[1]%100,index, voice);
		
		// The unit is written before the decimal part, which has no point file. So 36.5 ends with
		// 030, 006, the unit, then 005.
		if(ProductRef.Scale==true)
			voice[index++] = getLanguageDir()+"degree_c.mp3";
		else
			voice[index++] = getLanguageDir()+"degree_f.mp3";
		
		int other=0;
		switch(value.length){
		case 3:
			other=value[2];
			break;
		case 4:
			other=value[2]*10+value[3];
			break;
		}
		if(other!=0){
			index=under_100(hundreds,other,index, voice);
			
			// Only the two-digit decimal form is followed by percent.mp3.
			if(value.length == 4) voice[index++] = getLanguageDir()+"percent.mp3";
		}
	}

}
