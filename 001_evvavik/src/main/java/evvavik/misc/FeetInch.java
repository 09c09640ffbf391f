package evvavik.misc;

/**
 * A body height in whole feet and inches (1 inch = 2.54 cm, 12 inches a foot), e.g. 170 cm is
 * 5'7".
 */
public class FeetInch {
    public static final float CM_PER_INCH = 2.54f;

    private final int mFeet;
    private final int mInch;

    /**
     * Rounds to the nearest inch: 170 cm is 66.9 inches, so 5 feet 7 inches.
     */
    public FeetInch(float centimeter) {
        int inches = Math.round(centimeter / CM_PER_INCH);
        if (inches < 0) {
            inches = 0;
        }
        mFeet = inches / 12;
        mInch = inches % 12;
    }

    public FeetInch(int feet, int inch) {
        mFeet = feet;
        mInch = inch;
    }

    public int getFeet() {
        return mFeet;
    }

    public int getInch() {
        return mInch;
    }

    /**
     * Back to centimetres, one decimal: 5'7" is 170.2 cm.
     */
    public float getCentimeter() {
        return Math.round((mFeet * 12 + mInch) * CM_PER_INCH * 10) / 10f;
    }

    @Override
    public String toString() {
        return mFeet + "'" + mInch + "\"";
    }
}
