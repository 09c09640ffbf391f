/*
 * Keeps one shared 16-byte buffer that callers fill with a packed date and time (bytes 0 to 3), a
 * 16-bit alarm value (bytes 4 and 5) and a command byte (byte 15).
 */
package evvavik.ke;

import java.util.Date;

public class KE_WiriteData {
	private static byte [] data=new byte[16];
	private static int faverAlarm=0;
	public static byte [] getData(){return data;}
	public static void setDate(Date date){
		int hour=date.getHours()%12;
		hour=(hour==0?12:hour);
		int pm=date.getHours()/12;
		data[0]=(byte) (date.getYear()-100);
		// The month sits in the high nibble and the 12-hour hour in the low nibble. For example,
		// March at 14:xx gives 3*16+2 = 50.
		data[1]=(byte) ((date.getMonth()+1)*16+hour);
		// Bit 7 marks PM.
		data[2]=(byte) (date.getDate()+pm*128);
		data[3]=(byte) date.getMinutes();
	}
	public static byte getCmd(){return data[15];}
	public static void setCmd(byte cmd){data[15]=cmd;}
	public static int getFaverAlarm(){return faverAlarm;}
	public static void setFaverAlarm(int favorAlarm){
		KE_WiriteData.faverAlarm=favorAlarm;
		data[4]=(byte) (favorAlarm/256);
		data[5]=(byte) (favorAlarm%256);
	}
}
