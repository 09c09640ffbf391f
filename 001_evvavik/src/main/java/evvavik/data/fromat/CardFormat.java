package evvavik.data.fromat;

import java.io.UnsupportedEncodingException;

/**
 * The card a KP holds in card mode, blocks 10 to 14 (20 bytes after the reader's header byte:
 * 0x00 for an NFC read status, 0x02 for the opcode an I2C read over BLE echoes).
 *
 * <pre>
 * data[1..4]  the national ID packed as RocID.toInt does (big-endian, as ST.WriteBlock(int, int)
 *             writes it): letter index (A = 0) in the top 5 bits, the 8 digits after the letter
 *             in the low 27 bits; the check digit is left out and worked out again here
 * data[5..20] the name, Big5, ended by 0x00 or 0xFF
 * </pre>
 */
public class CardFormat {
	/** Two-digit code of each area letter A..Z used by the ID checksum. */
	private static final int[] AREA_CODE = {
			10, 11, 12, 13, 14, 15, 16, 17, 34, 18, 19, 20, 21,
			22, 35, 23, 24, 25, 26, 27, 28, 29, 32, 30, 31, 33
	};

	private boolean isValided;
	private String card_id;
	private String name;

	public CardFormat(byte[] data) {
		if (data == null || data.length < 21 || (data[0] != 0x00 && data[0] != 0x02)) {
			isValided = false;
			return;
		}
		int packed = ((data[1] & 0xff) << 24) | ((data[2] & 0xff) << 16) | ((data[3] & 0xff) << 8) | (data[4] & 0xff);
		int letter = packed >>> 27;
		int digits = packed & 0x07FFFFFF;
		if (packed == 0 || letter >= 26 || digits > 99999999) {
			isValided = false;
			return;
		}
		String head = (char) ('A' + letter) + String.format("%08d", digits);
		card_id = head + checkDigit(head);

		int len = 0;
		while (len < 16 && data[5 + len] != 0x00 && data[5 + len] != (byte) 0xFF)
			len++;
		try {
			name = new String(data, 5, len, "Big5");
		} catch (UnsupportedEncodingException e) {
			name = "";
		}
		isValided = true;
	}

	/** The digit that makes the weighted sum of the ID end in 0. */
	private static int checkDigit(String head) {
		int code = AREA_CODE[head.charAt(0) - 'A'];
		int sum = code / 10 + (code % 10) * 9;
		for (int i = 1; i <= 8; i++) {
			sum += (head.charAt(i) - '0') * (9 - i);
		}
		return (10 - sum % 10) % 10;
	}

	public boolean isValided() {
		return isValided;
	}

	public String getCard_id() {
		return card_id;
	}

	public String getName() {
		return name;
	}
}
