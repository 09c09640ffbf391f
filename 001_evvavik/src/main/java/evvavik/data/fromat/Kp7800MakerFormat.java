package evvavik.data.fromat;

import java.io.UnsupportedEncodingException;

/**
 * Builds the card bytes a card maker writes, in the layout Kp7800FormatV2 reads back (offsets
 * from the card's base address, 4 bytes a block; "BCD" is two decimal digits a byte):
 *
 * <pre>
 * 0       sex as an ASCII digit ('1' male, '2' female; V2 masks it with 0xcf)
 * 1-2     height in cm as high * 255 + low (V2's reading)
 * 3-7     member id, the 10-digit serial in BCD
 * 8-10    country code, 3 ASCII characters ("---" for none)
 * 11-12   group, 4 digits BCD
 * 13-17   serial, 10 digits BCD
 * 20      first-name plus last-name length plus one
 * 21      first-name length
 * 22-59   first name then last name, UTF-8 (38 bytes at most)
 * 60-63   birthday yyyy mm dd in BCD
 * 64-67   measure day: year 0, 1 January (V2's "unset"), no measurement flags
 * </pre>
 */
public class Kp7800MakerFormat {
	private static final int LENGTH = 68;
	private static final int NAME_ROOM = 38;

	private byte[] cardBytes;

	/**
	 * Encodes info; false (and no bytes) when a field does not fit the card: sex not 1 or 2,
	 * no name or too long a name, a missing birthday, a group that is not 4 digits, a serial
	 * that is not 10 digits, a country that is not 3 capitals, a height that is not a number.
	 */
	public boolean setCardBytes(MakeCardFormat info) {
		cardBytes = null;
		if (info == null || (info.getSex() != 1 && info.getSex() != 2))
			return false;
		String group = info.getGroup();
		String sn = info.getSn();
		if (group == null || !group.matches("^\\d{4}$") || sn == null || !sn.matches("^\\d{10}$"))
			return false;
		String country = info.getCountry() == null || info.getCountry().isEmpty() ? "---" : info.getCountry();
		if (!country.matches("^[A-Z-]{3}$"))
			return false;
		if (info.getYaer() == null || info.getMonth() == null || info.getDay() == null)
			return false;
		int height;
		int year, month, day;
		try {
			height = info.getHeight() == null ? 0 : (int) Math.rint(Double.parseDouble(info.getHeight()));
			year = Integer.parseInt(info.getYaer());
			month = Integer.parseInt(info.getMonth());
			day = Integer.parseInt(info.getDay());
		} catch (NumberFormatException e) {
			return false;
		}
		if (height < 0 || height > 999 || year < 1000 || year > 9999 || month < 1 || month > 12 || day < 1 || day > 31)
			return false;
		byte[] first, last;
		try {
			first = (info.getFirstName() == null ? "" : info.getFirstName()).getBytes("UTF-8");
			last = (info.getLastName() == null ? "" : info.getLastName()).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		if (first.length + last.length == 0 || first.length + last.length > NAME_ROOM)
			return false;

		byte[] b = new byte[LENGTH];
		b[0] = (byte) ('0' + info.getSex());
		b[1] = (byte) (height / 255);
		b[2] = (byte) (height % 255);
		bcd(sn, b, 3);
		for (int i = 0; i < 3; i++)
			b[8 + i] = (byte) country.charAt(i);
		bcd(group, b, 11);
		bcd(sn, b, 13);
		b[20] = (byte) (first.length + last.length + 1);
		b[21] = (byte) first.length;
		System.arraycopy(first, 0, b, 22, first.length);
		System.arraycopy(last, 0, b, 22 + first.length, last.length);
		bcd(String.format("%04d%02d%02d", year, month, day), b, 60);
		b[64] = 0;
		b[65] = 1;
		b[66] = 1;
		b[67] = 0;
		cardBytes = b;
		return true;
	}

	/** Packs an even number of decimal digits two a byte, from index at. */
	private static void bcd(String digits, byte[] into, int at) {
		for (int i = 0; i < digits.length() / 2; i++)
			into[at + i] = (byte) (((digits.charAt(2 * i) - '0') << 4) | (digits.charAt(2 * i + 1) - '0'));
	}

	public byte[] getCardBytes() {
		return cardBytes;
	}
}
