package evvavik.pub;

import java.util.ArrayList;
import java.util.List;

/**
 * One hex digit (0..15), the unit OUDigitalList is built from.
 */
public class OUDigital {
	private final int value;

	private OUDigital(int value) {
		this.value = value & 0x0F;
	}

	/**
	 * Digit number index of data, counted from the lowest: valueOf(0x1234, 1) is 3, and an index
	 * of 0 with a value of 0..15 is that value.
	 */
	public static OUDigital valueOf(int data, int index) {
		return new OUDigital(data >> (index * 4));
	}

	/**
	 * The two digits of a byte, high first: 0x1F gives 1, F.
	 */
	public static List<OUDigital> valueOf(byte b) {
		List<OUDigital> list = new ArrayList<OUDigital>();
		list.add(valueOf(b, 1));
		list.add(valueOf(b, 0));
		return list;
	}

	/**
	 * The eight digits of an int, highest first, so OUDigitalList.getValue gives the int back.
	 */
	public static List<OUDigital> valueOf(int i) {
		List<OUDigital> list = new ArrayList<OUDigital>();
		for (int index = 7; index >= 0; index--) {
			list.add(valueOf(i, index));
		}
		return list;
	}

	/**
	 * Joins a high and a low digit into a byte; a missing digit (null) counts as 0.
	 */
	public static byte getByte(OUDigital h, OUDigital l) {
		int high = h == null ? 0 : h.value;
		int low = l == null ? 0 : l.value;
		return (byte) ((high << 4) | low);
	}

	public int getValue() {
		return value;
	}
}
