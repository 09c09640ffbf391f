package evvavik.misc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FeetInchTest {
    /** Rounded to the nearest inch; 71.97 inches carries into a whole sixth foot. */
    @Test
    public void centimetresToFeetAndInches() {
        assertEquals("5'7\"", new FeetInch(170f).toString());
        assertEquals("6'0\"", new FeetInch(182.8f).toString());
        assertEquals(170.18f, new FeetInch(5, 7).getCm(), 0.001f);
        assertEquals("5'7\"", FeetInch.parse(" 5' 7\" ").toString());
    }
}
