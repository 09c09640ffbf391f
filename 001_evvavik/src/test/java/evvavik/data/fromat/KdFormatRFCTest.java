/*
 * Checks KdFormatRFC on hand-built RFC samples taken in axillary mode: its averaged temperature,
 * its validity and its measurement state.
 */
package evvavik.data.fromat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

@RunWith(RobolectricTestRunner.class)
public class KdFormatRFCTest {

    /**
     * Builds one six-byte sample with the temperature in tenths of a degree as big-endian bytes 0
     * and 1, zeros at 2 and 3, and the status byte at 4; 0x90 samples are counted and 0x6F ones
     * are dropped.
     */
    private static byte[] sample(int tenthsC, int sw1) {
        return new byte[]{(byte) (tenthsC >> 8), (byte) tenthsC, 0, 0, (byte) sw1, 0x00};
    }

    /** Good samples are averaged, bad ones left out; the state follows range and reminder. */
    @Test
    public void statesOfAnAxillaryReading() {
        // Static flag read by KdFormatRFC; it is turned on before any sample is parsed.
        ProductRef.KdRFCAlarmEnable = true;
        int axillary = KdRef.MODE.AXILLARY.ordinal();
        KdFormatRFC normal = new KdFormatRFC(new byte[][]{sample(365, 0x90), sample(369, 0x90), sample(999, 0x6F), null}, axillary);
        assertTrue(normal.isValid());
        // (365 + 369) / 2 = 367; the 999 sample marked 0x6F and the null row add nothing.
        assertEquals(367, normal.getTemperature());
        assertEquals(KdFormatRFC.MeasurementState.NORMAL, normal.getMeasurementState());
        // The parsed temperature is also written into the shared ProductRef.Systolic field.
        assertEquals(367, ProductRef.Systolic);
        assertEquals(KdFormatRFC.MeasurementState.ALARM, new KdFormatRFC(new byte[][]{sample(385, 0x90)}, axillary).getMeasurementState());
        assertEquals(KdFormatRFC.MeasurementState.H, new KdFormatRFC(new byte[][]{sample(445, 0x90)}, axillary).getMeasurementState());
        KdFormatRFC none = new KdFormatRFC(new byte[][]{sample(365, 0x6F)}, axillary);
        // A set whose every sample is bad gives no reading, so it is invalid and its state is ERR.
        assertFalse(none.isValid());
        assertEquals(KdFormatRFC.MeasurementState.ERR, none.getMeasurementState());
    }
}
