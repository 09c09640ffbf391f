package evvavik.data.fromat;

import java.io.UnsupportedEncodingException;

/**
 * A health card read over ISO-DEP, field by field (each answer is SP_NFCCommand.ReadBlock's:
 * status byte 0x00, then the blocks). The fields are parsed as HealthCard.format parses them:
 *
 * <pre>
 * blocks 0-2   certificate (country) code, 3 ASCII characters; then 7 bytes of packed digits,
 *              the first 4 the group, the next 10 the serial: "TWN" + 14 digits
 * blocks 3-12  name: [0] both lengths plus one, [1] first-name length, then first and last name
 *              (UTF-8)
 * block 13     [0] gender as an ASCII digit (top bit cleared), [1..2] height in cm, big-endian
 * block 17     birthday, packed digits yyyyMMdd
 * </pre>
 * Each setter returns false and keeps the old values when its answer does not parse.
 */
public class HealthCardFormat {
	private String country;
	private String group;
	private String sn;
	private String firstName;
	private String lastName;
	private int gender;
	private String height;
	private String yearOfBirth;
	private String monthOfBirth;
	private String dayOfBirth;

	private static boolean readOk(byte[] answer, int length) {
		return answer != null && answer.length >= 1 + length && answer[0] == 0x00;
	}

	/** Two digits a byte, high nibble first; null when a nibble is not a decimal digit. */
	private static String digits(byte[] answer, int from, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < from + count; i++) {
			int high = (answer[i] >> 4) & 0x0F;
			int low = answer[i] & 0x0F;
			if (high > 9 || low > 9)
				return null;
			sb.append(high).append(low);
		}
		return sb.toString();
	}

	public boolean setCardId(byte[] answer) {
		if (!readOk(answer, 10))
			return false;
		String code;
		try {
			code = new String(answer, 1, 3, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		String number = digits(answer, 4, 7);
		if (number == null || !(code + number).matches("^[A-Z-]{3}\\d{14}$"))
			return false;
		country = code;
		group = number.substring(0, 4);
		sn = number.substring(4);
		return true;
	}

	public boolean setName(byte[] answer) {
		if (!readOk(answer, 40))
			return false;
		int firstNameLength = answer[2] & 0xFF;
		int lastNameLength = (answer[1] & 0xFF) - firstNameLength - 1;
		if (lastNameLength < 0 || 2 + firstNameLength + lastNameLength > 40)
			return false;
		try {
			firstName = new String(answer, 3, firstNameLength, "UTF-8");
			lastName = new String(answer, 3 + firstNameLength, lastNameLength, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		return true;
	}

	public boolean setGenderAndHeight(byte[] answer) {
		if (!readOk(answer, 3))
			return false;
		int g = (answer[1] & 0x7F) - 48;
		if (g != 1 && g != 2)
			return false;
		gender = g;
		height = String.valueOf(((answer[2] & 0xFF) << 8) + (answer[3] & 0xFF));
		return true;
	}

	public boolean setBirthday(byte[] answer) {
		if (!readOk(answer, 4))
			return false;
		String birthday = digits(answer, 1, 4);
		if (birthday == null)
			return false;
		yearOfBirth = birthday.substring(0, 4);
		monthOfBirth = birthday.substring(4, 6);
		dayOfBirth = birthday.substring(6, 8);
		return true;
	}

	public String getCountry() {
		return country;
	}

	public String getGroup() {
		return group;
	}

	public String getSn() {
		return sn;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public int getGender() {
		return gender;
	}

	/** Centimetres, as text. */
	public String getHeight() {
		return height;
	}

	public String getYearOfBirth() {
		return yearOfBirth;
	}

	public String getMonthOfBirth() {
		return monthOfBirth;
	}

	public String getDayOfBirth() {
		return dayOfBirth;
	}

	@Override
	public String toString() {
		return "HealthCardFormat " + country + group + sn + " " + firstName + " " + lastName + " gender " + gender
				+ " height " + height + " birthday " + yearOfBirth + "-" + monthOfBirth + "-" + dayOfBirth;
	}
}
