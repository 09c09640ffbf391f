package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * Result page of the glucose meter. It draws the reading held in ProductRef: Systolic is the value
 * times 10 in the unit of KGUNIT (as the history page, the voice and the SMS text use it), ACPC the
 * meal mark (0 AC, 1 PC), and INFO's SMS/e-mail bits.
 */
public class KgResult extends KeResult {

    public KgResult(ListActivity context) {
        super(context);
    }

    @Override
    protected void drawReading(Canvas canvas) {
        // 1234 draws "123" mg/dL, 56 draws "5.6" mmol/L; no reading draws dashes.
        String value;
        if (ProductRef.Systolic <= 0)
            value = ProductRef.KGUNIT ? "---" : "--.-";
        else if (ProductRef.KGUNIT)
            value = String.valueOf(ProductRef.Systolic / 10);
        else
            value = String.format("%4.1f", ProductRef.Systolic / 10.0);
        canvas.drawText(value, resutlPOS[0], resutlPOS[1], paintLCD);
        canvas.drawText(ProductRef.KGUNIT ? "mg/dL" : "mmol/L", resutlUnitPOS[0], resutlUnitPOS[1] * 0.75f, paintUnit);

        // Meal mark: the AC/PC icon with its text beside it.
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_acpc,
                heartPOS[2], heartPOS[3]), heartPOS[0], heartPOS[1], paintIcon);
        canvas.drawText(ProductRef.ACPC == 0 ? "AC" : "PC", heartPOS[0] + heartPOS[2] * 2, heartPOS[1] + heartPOS[3], paint);
    }
}
