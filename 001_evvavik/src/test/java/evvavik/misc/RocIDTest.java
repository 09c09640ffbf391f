package evvavik.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RocIDTest {
    /** Letters I and O carry the out-of-order area codes 34 and 35. */
    @Test
    public void checksumUsesAreaCodes() {
        assertTrue(new RocID("A123456789").isValid());
        assertTrue(new RocID("I200000005").isValid());
        assertTrue(new RocID("O100000004").isValid());
        assertFalse(new RocID("A123456788").isValid());
        assertFalse(new RocID("A323456789").isValid());
        assertFalse(new RocID("a123456789").isValid());
        assertFalse(new RocID(null).isValid());
    }

    /** Letter index in the top five bits, the eight digits before the check digit below. */
    @Test
    public void toIntPacksLetterAndDigits() {
        assertEquals(12345678, new RocID("A123456789").toInt());
        assertEquals((25 << 27) | 21234567, new RocID("Z212345670").toInt());
        assertEquals(0, new RocID("A123456788").toInt());
    }

    @Test
    public void maskKeepsThreeAtEachEnd() {
        assertEquals("A12****789", new RocID("A123456789").MaskString());
        assertEquals("123456", new RocID("123456").MaskString());
    }
}
