package evvavik.misc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A body height in whole feet and inches, shown as 5'7". 1 inch = 2.54 cm, 12 inches a foot.
 */
public class FeetInch {

	private static final float CM_PER_INCH = 2.54f;
	private static final Pattern TEXT = Pattern.compile("\\s*(\\d+)\\s*'\\s*(\\d+)\\s*\"?\\s*");

	private final int feet;
	private final int inch;

	/** The nearest whole inch to a height in cm: 170 cm gives 5'7". */
	public FeetInch(float cm) {
		int inches = Math.round(cm / CM_PER_INCH);
		this.feet = inches / 12;
		this.inch = inches % 12;
	}

	public FeetInch(int feet, int inch) {
		this.feet = feet + inch / 12;
		this.inch = inch % 12;
	}

	public int getFeet() {
		return feet;
	}

	public int getInch() {
		return inch;
	}

	public float getCm() {
		return (feet * 12 + inch) * CM_PER_INCH;
	}

	/** Reads the toString form back; null for any other text. */
	public static FeetInch parse(String text) {
		if (text == null)
			return null;
		Matcher m = TEXT.matcher(text);
		if (!m.matches())
			return null;
		return new FeetInch(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
	}

	@Override
	public String toString() {
		return feet + "'" + inch + "\"";
	}
}
