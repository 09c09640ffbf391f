/*
 * Tests KdResult's reading text and where that text lands on the result panel. valueText takes the
 * reading in tenths of a degree Celsius and in tenths of a degree Fahrenheit, and ProductRef.Scale
 * picks one of them. KdRef's product sets the allowed range. The drawing test renders with real
 * native graphics and a Canvas subclass that records where the reading's glyphs fall. It then
 * compares those bounds with the static rectangles of ResultInterface.
 */
package evvavik.ui.result;

import static evvavik.ui.result.ResultInterface.gaugeHgPOS;
import static evvavik.ui.result.ResultInterface.resultBg1;
import static evvavik.ui.result.ResultInterface.resultBg2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;

@RunWith(RobolectricTestRunner.class)
public class KdResultTest {

    /** The range of the reading depends on the product: a DTT reads 35.0 to 42.0 ℃ only. */
    @Test
    public void rangeFollowsProduct() {
        ProductRef.Scale = true;
        KdRef.setProduct(KdRef.PRODUCT.DTT);
        // 340 is 34.0 ℃, below the DTT floor of 35.0, so the low marker is shown instead of
        // digits.
        assertEquals(" L/ ", KdResult.valueText(340, 932));
        // 366 lies inside 35.0..42.0 and is printed as 36.6; the second argument, 979, is the same
        // reading in ℉ tenths and is ignored while Scale is true.
        assertEquals("36.6", KdResult.valueText(366, 979));
        KdRef.setProduct(KdRef.PRODUCT.NFC);
        // Under NFC the same 34.0 ℃ is within range and printed as a number.
        assertEquals("34.0", KdResult.valueText(340, 932));
        ProductRef.Scale = false;
        // With Scale false the second argument is used: 1112 is 111.2 ℉, which gives the high
        // marker.
        assertEquals(" H/ ", KdResult.valueText(440, 1112));
    }

    /** 37.4 ℃ (99.3 ℉) is drawn whole inside the panel, right of the gauge, in both orientations. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readingFitsPanel() {
        // setup() takes the activity through create, start and resume, so its assets and list view
        // exist before KdRef.init reads them.
        ListActivity a = Robolectric.buildActivity(ListActivity.class).setup().get();
        KdRef.init(a);
        KdRef.setProduct(KdRef.PRODUCT.NFC);
        ProductRef.select_type = PID.KD.ordinal();
        // Systolic carries the Celsius tenths and Diastolic the Fahrenheit tenths: 374 is 37.4 ℃
        // and 993 is 99.3 ℉.
        ProductRef.Systolic = 374;
        ProductRef.Diastolic = 993;
        // Four drawings are made: orientations 0 and 1, each in Celsius and in Fahrenheit.
        for (int orientation = 0; orientation < 2; orientation++) {
            for (boolean celsius : new boolean[]{true, false}) {
                ProductRef.Scale = celsius;
                String reading = celsius ? "37.4" : "99.3";
                KdResult page = new KdResult(a);
                page.POSInit(orientation, 1, 1, 0);
                // The digital font from the app's assets is loaded so that the measured glyph
                // bounds match the font used on screen.
                page.paintInit(Typeface.createFromAsset(a.getAssets(), "mydigitalfont.ttf"));
                Rect ink = new Rect();
                // No pixels are needed; the override only catches the drawText call for the
                // reading string. If the reading is never drawn, ink stays the empty rectangle at
                // the origin.
                page.doDraw(new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)) {
                    @Override
                    public void drawText(String text, float x, float y, Paint paint) {
                        if (text.equals(reading)) {
                            paint.getTextBounds(text, 0, text.length(), ink);
                            // getTextBounds is relative to the baseline origin, so the rectangle
                            // is shifted left by the text's advance width and down to the baseline
                            // y.
                            ink.offset((int) (x - paint.measureText(text)), (int) y); // right-aligned
                        }
                    }
                }, false);
                // The glyphs must lie right of the gauge's right edge (x plus width), left of
                // resultBg2 and between the top of resultBg1 and the top of resultBg2. The message
                // carries the reading and the rectangle.
                assertTrue(reading + " at " + ink, ink.left >= gaugeHgPOS[0] + gaugeHgPOS[2] && ink.right <= resultBg2[0]
                        && ink.top >= resultBg1[1] && ink.bottom <= resultBg2[1]);
            }
        }
    }
}
