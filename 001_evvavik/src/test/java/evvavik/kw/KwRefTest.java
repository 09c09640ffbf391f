/*
 * Checks how KwRef maps a selection string, stored through setSelectedProduct, to the current
 * product and its PID.
 */
package evvavik.kw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evvavik.PID;

@RunWith(RobolectricTestRunner.class)
public class KwRefTest {

    /** The selector stores "KI,KP,"-style names; the current product is the first in PRODUCT order. */
    @Test
    public void selectionGivesCurrentProductAndPid() {
        Context context = RuntimeEnvironment.getApplication();
        KwRef.init(context);
        // With an empty selection, getCurPid returns null.
        assertNull(KwRef.getCurPid());

        KwRef.setSelectedProduct("KP,KI,");
        KwRef.init(context);
        // The product comes from PRODUCT order, not from where it sits in the string, and here KP
        // wins.
        assertEquals(KwRef.PRODUCT.KP, KwRef.getCurProduct());
        assertEquals(PID.KP, KwRef.getCurPid());

        KwRef.setSelectedProduct("CBT,");
        // CBT maps to PID KD, and the change shows without another init call.
        assertEquals(PID.KD, KwRef.getCurPid());
    }
}
