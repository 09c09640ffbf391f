/*
 * Builds a 24-byte command frame in one static array shared by the whole app: each setter writes
 * its own bytes or bits, and getData() or getCmdBlock() reads the result out. Several setters
 * overlap on the same bytes, so call order decides the frame: the alarm and temperature setters
 * share indices 8 to 11, index 12 holds both an alarm byte and backlight bits, setTurnOff also
 * writes the command byte 16, and setCmd can overwrite all of index 23. Nothing here resets the
 * array, so bytes from an earlier command remain unless rewritten or replaced through setData().
 */
package evvavik.data.fromat;

import java.util.Date;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;

/**
 * CMD:
 * timestamp
 * status [current_user]
 * Alarm_1
 * Alarm_2
 * Alarm_3
 * Alarm_4
 * #
 */

public class InitFormat {
	private static byte[] data = new byte[24]; // 24 bytes
	/**
	 * Replaces the array by reference; the setters write up to index 23, so it needs at least 24
	 * bytes.
	 */
	public static void setData(byte[] d){
		data = d;
	}

	/**
	 * Returns the shared array itself, so edits by the caller change the frame.
	 */
	public static byte[] getData (){
		return data; 
	}

	/**
	 * [0]	year
	 * [1]	month
	 * [2]  day
	 * [3]	hour
	 * [4]	minite
	 * [5]	second
	 * @param date
	 */
	public static void setDate (Date date){
		// getYear() counts from 1900, so subtracting 100 gives the year since 2000; getMonth() is
		// zero-based, so +1 gives 1 to 12.
		data [0] = (byte) (date.getYear() - 100);
		data [1] = (byte) (date.getMonth() + 1);
		data [2] = (byte) date.getDate();
		data [3] = (byte) date.getHours();
		data [4] = (byte) date.getMinutes();
		data [5] = (byte) date.getSeconds();
	}

	/**
	 * 0x80: isOn? [6] 0x00(off)
	 *                 0x01(on)
	 * 0x08: alarm on [8]  1 : on / 0 : off
	 * 0x04: alarm on [10] 1 : on / 0 : off
	 * 0x02: alarm on [12] 1 : on / 0 : off
	 * 0x01: alarm on [14] 1 : on / 0 : off
	 * @param status
	 */
	public static void setStatus (int status){
		System.out.println("init status ?? " + status);

		// Bit 0x80 becomes 1 or 0 at index 6; bits 0x08, 0x04, 0x02 and 0x01 each add 0x80 to
		// index 8, 10, 12 or 14, so status 0x88 gives data[6] = 1 and adds 0x80 to data[8] on top
		// of what the alarm setters stored there.
		data[ 6] = (byte) ((status & 0x80) == 0x80 ? 0x01 : 0x00);
		data[ 8] += ((status & 0x08) == 0x08 ? 0x80 : 0x00);
		data[10] += ((status & 0x04) == 0x04 ? 0x80 : 0x00);
		data[12] += ((status & 0x02) == 0x02 ? 0x80 : 0x00);
		data[14] += ((status & 0x01) == 0x01 ? 0x80 : 0x00);
		System.out.println("data[6]  ?? " + data [6]);
	}

	/**
	 * [23] = 0x0a
	 */
	public static void setStatus () {
		data[23]= 10;    
	}

	/**
	 * [8] (high byte)
	 * [9] (low word)
	 * @param max
	 * @param min
	 */

	public static void setAlarm_1 (int max, int min){
		// Only the low 8 bits of each argument are kept.
		data[ 8] = (byte) (max);
		data[ 9] = (byte) (min);
	}
	public static void setFeverAlarm (int max){
		// Big-endian split, e.g. 1000 gives 3 and 232.
		data[ 8] = (byte) (max/256);
		data[ 9] = (byte) (max%256);
	}

	/**
	 * [10] (high byte)
	 * [11] (low word)
	 * @param max
	 * @param min
	 */
	public static void setAlarm_2 (int max, int min){
		data [ 10] = (byte) (max);
		data [ 11] = (byte) (min);
	}

	/**
	 * [10] (high byte)
	 * [10][7] isOn
	 * [11] (low word)
	 * @param max
	 * @param min
	 */
	public static void setAlarm (int max, int min, boolean isOn){
		// With isOn, bit 7 of index 10 is set, e.g. max 40 gives 0xA8.
		data [ 10] = (byte) (isOn ? max |= 0x80 : max);
		data [ 11] = (byte) (min);
	}

	/**
	 * [12] (high byte)
	 * [13] (low word)
	 * @param max
	 * @param min
	 */
	public static void setAlarm_3 (int max, int min){
		data [ 12] = (byte) (max);
		data [ 13] = (byte) (min);
	}

	/**
	 * [14] (high byte)
	 * [15] (low word)
	 * @param max
	 * @param min
	 */
	public static void setAlarm_4 (int max, int min){
		data [ 14] = (byte) (max);
		data [ 15] = (byte) (min);
	}

	/**
	 * [7]
	 * @param current_user
	 */
	public static void setCurent_user (int current_user){
		data[7] = (byte) (current_user);
	}

	/**
	 * [23]  (bit 0)
	 */
	public static void setTempUnit (Boolean unit) {
		// false sets bit 0 and true clears it; a null unit throws when unboxed.
		data [23] = (byte) (!unit ? data [23] | 0x01 : data [23] & 0xFE);
		System.out.println (unit + "setTempUnit " + data [23]);
	}

	public static void setUnit (boolean isCelsius) {
		data [23] = (byte) (!isCelsius ? data [23] | 0x01 : data [23] & 0xFE);
		System.out.println (isCelsius + "setTempUnit " + data [23]);
	}

	/**
	 * [23] (bit 2)
	 */
	public static void setRotate (boolean isOn) {
		// Only bit 2 changes; the other bits of index 23 are kept.
		data [23] = (byte) (isOn ? data [23] | 0x04 : data [23] & 0xFB);
	}

	/**
	 * [23] (bit 1)
	 */
	public static void setLeft (boolean isOn) {
		data [23] = (byte) (isOn ? data [23] | 0x02 : data [23] & 0xFD);
		// Bit 7 is set on every call, whatever isOn is.
		data [23] = (byte) (data [23] | 0x80);
		System.out.println (isOn + "setLeft " + data [23]);
	}

	/**
	 * [22]
	 */
	public static void setDevice (PID pid){
		// A null pid throws here; KP gives 0x10, KD 0x30 and every other value 0x00.
		switch (pid) {
			case KP:
				data [22] = 0x10;
				break;
			case KD:
				data [22] = 0x30;
				break;
			default:
				data [22] = 0x00;
				break;
		}
	}

	/**
	 * [16]
	 */
	public static void setCmd (byte cmd){
		data[16] = cmd;
		// For 0x99 the whole of index 23 becomes 0 or 1 from ProductRef.Scale, dropping the
		// rotate, left and bit-7 flags, so those setters must run after setCmd.
		if (cmd == (byte) 0x99) data [23] = ProductRef.Scale ? (byte) 0x00 : (byte) 0x01;
	}

	public static byte [] getCmdBlock () {
		// Copies indices 16 to 19: the command byte and the three bytes after it.
		byte [] block = new byte [4];

		System.arraycopy (data, 16, block, 0, block.length);

		return block;
	}

	public static void setOriginalTemperatureAlarm (byte [] temperature) {
		// Skips temperature[0] and copies the rest from index 8; a 5-byte array fills indices 8 to
		// 11, more than 17 bytes overruns the frame, and an empty array gives length -1 and
		// throws.
		System.arraycopy (temperature, 1, data, 8, temperature.length - 1);
	}

	public static void setLowTemperatureAlarm (float threshold) {
		// The value is kept to one decimal before * 100: 37.56 gives "37.6", then 3760
		// (0x0E, 0xB0), big-endian.
		int temp = Math.round (Float.parseFloat (String.format ("%.1f", threshold)) * 100);
		data [ 8] = (byte) (temp >> 8);
		data [ 9] = (byte) (temp & 0xFF);
	}

	public static void setHighTemperatureAlarm (float threshold) {
		int temp = Math.round (Float.parseFloat (String.format ("%.1f", threshold)) * 100);
		data [10] = (byte) (temp >> 8);
		data [11] = (byte) (temp & 0xFF);
	}

	public static void enableBlueBacklight (boolean enable) {
		// Index 12 bits: 0x01 blue, 0x02 red, 0x04 green, 0x08 alarm; each of these setters
		// changes only its own bit.
		if (enable) data [12] = (byte) (data [12] | 0x01);
		else		data [12] = (byte) (data [12] & 0xFE);
	}

	public static void enableRedBacklight (boolean enable) {
		if (enable) data [12] = (byte) (data [12] | 0x02);
		else		data [12] = (byte) (data [12] & 0xFD);
	}

	public static void enableGreenBacklight (boolean enable) {
		if (enable) data [12] = (byte) (data [12] | 0x04);
		else		data [12] = (byte) (data [12] & 0xFB);
	}

	public static void enableAlarm (boolean enable) {
		if (enable) data [12] = (byte) (data [12] | 0x08);
		else		data [12] = (byte) (data [12] & 0xF7);
	}

	public static void setKdPID (int mode) {
		// Mode 3 replaces index 12 with 0x17, turning on blue, red, green and 0x10 and clearing
		// the alarm bit; any other mode clears only 0x10.
		if (mode == 3) data [12] = 0x17;
		else		   data [12] = (byte) (data [12] & 0xEF);
	}

	public static void setTurnOff (int mode, int kdSystemSpeed) {
		// Speed 3 writes the fixed bytes 2, 10, 20 at indices 14 to 16; any other speed writes
		// mode, 3, 7. Both paths overwrite the command byte at 16.
		data [13] = 0x05;

		if (kdSystemSpeed == 3) {
			data [14] = 0x02;
			data [15] = 0x0A;
			data [16] = 0x14;
		} else {
			data [14] = (byte) mode;
			data [15] = 0x03;
			data [16] = 0x07;
		}
	}

	public static void setTurnOffTemp (float threshold) {
		int temp = Math.round (Float.parseFloat (String.format ("%.1f", threshold)) * 100);
		// Same rounding as the alarm thresholds, e.g. 36.0 gives 3600, stored as 0x0E, 0x10.
		data [17] = (byte) (temp >> 8);
		data [18] = (byte) (temp & 0xFF);
	}
}
