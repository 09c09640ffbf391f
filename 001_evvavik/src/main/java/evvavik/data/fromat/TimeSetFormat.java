/*
 * Holds one shared 24-byte command buffer: getData stamps the current local time into bytes 0–5
 * and sets bit 0x40 of byte 23, and setCmd writes the command at byte 16.
 */
package evvavik.data.fromat;

import java.util.Date;

public class TimeSetFormat {
	private static byte[] data = new byte[24];

	public TimeSetFormat() {

	}

	public static void setData(byte[] _data) {
		data = _data;
	}

	public static byte[] getData() {
		Date date = new Date();
		data[0] = (byte) (date.getYear() - 100);
		data[1] = (byte) (date.getMonth() + 1);
		data[2] = (byte) date.getDate();
		data[3] = (byte) date.getHours();
		data[4] = (byte) date.getMinutes();
		data[5] = (byte) date.getSeconds();

		data[23] |= 0x40;
		return data;
	}

	public static void setCmd(byte cmd) {
		// Cmd
		data[16] = cmd;
	}

}
