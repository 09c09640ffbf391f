/*
 * Draws a result screen on a Canvas in one of two modes: a current view with three readings, and a
 * history view with two readings and their dates. It also wires function buttons that flip the
 * mode, the unit flag and the button set. POSInit scales the fixed layout tables to the screen and
 * must run before paintInit, because paintInit sizes text from the text_Scale that POSInit sets.
 * doDraw then picks a mode from the static page field. Readings come from static fields of
 * ProductRef and KdRef, and each becomes either a " L/ " or " H/ " marker or a one-decimal number.
 * The page, button index and paints are static, so a change made through one instance is seen by
 * every instance.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import com.evvavik.dev.R;

import java.util.Locale;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.FuncBtnHandler;

public class KdNfcBathResult extends ResultPage
{
    /**
     * Each layout table holds two rows, and the orientation is passed with it to scalePos.
     * Four-value rows are x, y, width, height; two-value rows are an x, y text anchor. All offsets
     * except POS are added to pos[0] and pos[1] when drawing, so they are relative to the panel.
     */
    private static final int[][] POS = new int[][] { {    0,  172, 480, 542 }, {   90,  72, 620, 408 } };
    private static final int[][] IC_UP_POS = new int[][] { {   20,   45,  85, 90 }, {   10,  72, 57, 60 } };
    private static final int[][] IC_DOWN_POS = new int[][] { {   20,  405,  85, 90 }, {  320,  72, 57, 60 } };
    private static final int[][] UNIT_UP_POS = new int[][] { {  450,  155 }, {  300,  140 } };
    private static final int[][] UNIT_DOWN_POS = new int[][] { {  450,  526 }, {  600,  140 } };
    private static final int[][] UNIT_REAL_POS = new int[][] { {  450,  335 }, {  410,  344 } };
    private static final int[][] VALUE_UP_POS = new int[][] { {  370,  135 }, {  270,  140 } };
    private static final int[][] VALUE_DOWN_POS = new int[][] { {  370,  496 }, {  570,  140 } };
    private static final int[][] VALUE_REAL_POS = new int[][] { {  370,  315 }, {  370,  344 } };
    private static final int[][] IC_EMAIL_POS = new int[][] { {   10,  230,  45, 45 }, {   10,  310, 45, 45 } };
    private static final int[][] IC_SMS_POS = new int[][] { {   60,  230,  45, 45 }, {   60,  310, 45, 45 } };
    private static final int[][] DATE_POS = new int[][] { {   60,  290 }, {   60,  370 } };
    private static final int[][] UID_POS = new int[][] { {   20,  350 }, {  120,  385 } };
    private static final int[][] IC_HIS_UP_POS = new int[][] { {   20,  90,  85, 90 }, {   20,  57, 85, 90 } };
    private static final int[][] IC_HIS_DOWN_POS = new int[][] { {   20,  361,  85, 90 }, {   20,  261, 85, 90 } };
    private static final int[][] UNIT_HIS_UP_POS = new int[][] { {  450,  200 }, {  590,  140 } };
    private static final int[][] UNIT_HIS_DOWN_POS = new int[][] { {  450,  471 }, {  590,  344 } };
    private static final int[][] VALUE_HIS_UP_POS = new int[][] { {  370,  180 }, {  490,  140 } };
    private static final int[][] VALUE_HIS_DOWN_POS = new int[][] { {  370,  451 }, {  490,  344 } };
    private static final int[][] HIS_UP_DATE_POS = new int[][] { {   60,  209 }, {   60,  166, } };
    private static final int[][] HIS_DOWN_DATE_POS = new int[][] { {   60,  480 }, {   60, 370, } };

    /**
     * Static, so the chosen mode outlives any one page object; resetPage returns it to NORMAL.
     */
    private static PAGE page = PAGE.NORMAL;
    /**
     * Chooses which pair of actions setFuncBtn puts on buttons 2 and 3; it only ever holds 0 or 1.
     */
    private static int btnIndex = 0;

    /**
     * Shared static paints; paintInit overwrites their settings each time it runs.
     */
    private static Paint paintLo = new Paint();
    private static Paint paintHi = new Paint();
    private static Paint paintReal = new Paint();
    private static Paint paintValue = new Paint();
    private static Paint paintUnit = new Paint();
    private static TextPaint textPaint = new TextPaint();
    private static TextPaint uidPaint = new TextPaint();

    /**
     * Scaled copies of the tables above, replaced in POSInit; until then they are all zeros.
     */
    private int pos[] = new int[4];
    private int icUpPos[] = new int[4];
    private int icDownPos[] = new int[4];

    private int unitUpPos[] = new int[2];
    private int unitDownPos[] = new int[2];
    private int unitRealPos[] = new int[2];

    private int valueUpPos[] = new int[2];
    private int valueDownPos[] = new int[2];
    private int valueRealPos[] = new int[2];

    private int icEmailPos[] = new int[4];
    private int icSmsPos[] = new int[4];
    private int datePos[] = new int[2];
    private int uidPos[] = new int[2];


    //history
    private int icHisUpPos[] = new int[4];
    private int icHisDownPos[] = new int[4];

    private int unitHisUpPos[] = new int[2];
    private int unitHisDownPos[] = new int[2];

    private int valueHisUpPos[] = new int[2];
    private int valueHisDownPos[] = new int[2];

    private int hisUpDatePos[] = new int[2];
    private int hisDownDatePos[] = new int[2];


    public KdNfcBathResult(ListActivity lActivity)
    {
        super(lActivity);
    }

    @Override
    public void POSInit(int orientation, float pxWidth, float pxHeight, int window_height)
    {
        // The square root of the smaller scale factor damps text growth: a smaller factor of 0.64
        // gives 0.8, so value text is 120, unit text 60 and date text 18.4.
        text_Scale = (float) Math.sqrt(pxWidth < pxHeight ? pxWidth : pxHeight);

        // pos is the panel rectangle that the colored bands fill.
        pos = scalePos(POS, orientation, pxWidth, pxHeight);
        icUpPos = scalePos(IC_UP_POS, orientation, pxWidth, pxHeight);
        icDownPos = scalePos(IC_DOWN_POS, orientation, pxWidth, pxHeight);
        unitUpPos = scalePos(UNIT_UP_POS, orientation, pxWidth, pxHeight);
        unitDownPos = scalePos(UNIT_DOWN_POS, orientation, pxWidth, pxHeight);
        unitRealPos = scalePos(UNIT_REAL_POS, orientation, pxWidth, pxHeight);
        valueUpPos = scalePos(VALUE_UP_POS, orientation, pxWidth, pxHeight);
        valueDownPos = scalePos(VALUE_DOWN_POS, orientation, pxWidth, pxHeight);
        valueRealPos = scalePos(VALUE_REAL_POS, orientation, pxWidth, pxHeight);
        icEmailPos = ResultPage.scalePos(IC_EMAIL_POS, orientation, pxWidth, pxHeight);
        icSmsPos = ResultPage.scalePos(IC_SMS_POS, orientation, pxWidth, pxHeight);
        datePos = ResultPage.scalePos(DATE_POS, orientation, pxWidth, pxHeight);
        uidPos = ResultPage.scalePos(UID_POS, orientation, pxWidth, pxHeight);

        //history
        icHisUpPos = scalePos(IC_HIS_UP_POS, orientation, pxWidth, pxHeight);
        icHisDownPos = scalePos(IC_HIS_DOWN_POS, orientation, pxWidth, pxHeight);
        unitHisUpPos = scalePos(UNIT_HIS_UP_POS, orientation, pxWidth, pxHeight);
        unitHisDownPos = scalePos(UNIT_HIS_DOWN_POS, orientation, pxWidth, pxHeight);
        valueHisUpPos = scalePos(VALUE_HIS_UP_POS, orientation, pxWidth, pxHeight);
        valueHisDownPos = scalePos(VALUE_HIS_DOWN_POS, orientation, pxWidth, pxHeight);
        hisUpDatePos = scalePos(HIS_UP_DATE_POS, orientation, pxWidth, pxHeight);
        hisDownDatePos = scalePos(HIS_DOWN_DATE_POS, orientation, pxWidth, pxHeight);

        // Buttons are set up only when the shared screen type is the result screen, so layout can
        // be rebuilt elsewhere without touching the function bar.
        if (SCREEN_TYPE.RESULT.ordinal() == ProductRef.screen_type)
        {
            setFuncBtn();
        }
    }

    /**
     * Text sizes depend on text_Scale, so this only gives the right sizes after POSInit has run
     * for the current screen.
     */
    @Override
    public void paintInit(Typeface facePTS)
    {
        paintLo.setColor(Color.argb(255, 154, 221, 231));
        paintLo.setAntiAlias(true);

        paintHi.setColor(Color.argb(255, 255, 148, 175));
        paintHi.setAntiAlias(true);

        paintReal.setColor(Color.argb(255, 173, 234, 189));
        paintReal.setAntiAlias(true);

        paintValue.setColor(Color.WHITE);
        paintValue.setTypeface(facePTS);
        paintValue.setTextSize(text_Scale * 150f);
        paintValue.setAntiAlias(true);
        // Right alignment makes the x anchor the right edge, so numbers of any width end at the
        // same spot before the unit mark.
        paintValue.setTextAlign(Paint.Align.RIGHT);

        paintUnit.setColor(Color.WHITE);
        paintUnit.setTypeface(facePTS);
        paintUnit.setTextSize(text_Scale * 75f);
        paintUnit.setAntiAlias(true);
        paintUnit.setTextAlign(Paint.Align.RIGHT);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(text_Scale * 23f);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        uidPaint.setColor(Color.BLACK);
        // The UID paint is 1.8 times the date text size and left aligned.
        uidPaint.setTextSize(text_Scale * 23f * 1.8f);
        uidPaint.setAntiAlias(true);
        uidPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public void doDraw(Canvas canvas, boolean _2d)
    {
        // A value outside both cases draws nothing; PAGE has only these two.
        switch (page)
        {
            case NORMAL:
                doDrawNormal(canvas, _2d);
                break;
            case HISTORY:
                doDrawHistory(canvas, _2d);
                break;
        }
    }

    /**
     * Fills the panel with two halves, paintHi above and paintLo below, and shows ProductRef.MONTH
     * in the top half and ProductRef.YEAR in the bottom half. Each value is formatted by the same
     * rules as the current view.
     */
    public void doDrawHistory(Canvas canvas, boolean _2d)
    {
        canvas.drawRect(pos[0], pos[1], pos[0] + pos[2], pos[1] + pos[3] / 2, paintHi);
        canvas.drawRect(pos[0], pos[1] + pos[3] / 2, pos[0] + pos[2], pos[1] + pos[3], paintLo);

        // Each call asks AsyncBitmapLoader for the drawable at the scaled width and height, then
        // draws it at the panel origin plus the icon offset.
        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,
                R.drawable.ic_up,
                icHisUpPos[2],
                icHisUpPos[3]),
                pos[0] + icHisUpPos[0], pos[1] + icHisUpPos[1], new Paint());

        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,
                R.drawable.ic_down,
                icHisDownPos[2],
                icHisDownPos[3]),
                pos[0] + icHisDownPos[0], pos[1] + icHisDownPos[1], new Paint());

        // The same flag also picks the conversion below, so the mark and the number change
        // together.
        if (ProductRef.Scale)
        {
            canvas.drawText("#", pos[0] + unitHisUpPos[0], pos[1] + unitHisUpPos[1], paintUnit);
            canvas.drawText("#", pos[0] + unitHisDownPos[0], pos[1] + unitHisDownPos[1], paintUnit);
        } else
        {
            canvas.drawText("$", pos[0] + unitHisUpPos[0], pos[1] + unitHisUpPos[1], paintUnit);
            canvas.drawText("$", pos[0] + unitHisDownPos[0], pos[1] + unitHisDownPos[1], paintUnit);
        }

        float ml = ProductRef.MONTH;
        String _lo;
        // Bounds are checked on the raw value before any conversion: below 50000 shows " L/ ", and
        // 122000 or more shows " H/ ".
        if (ml < 50000f)
        {
            _lo = " L/ ";
        } else if (ml >= 122000f)
        {
            _lo = " H/ ";
        } else
        {
            float _ml;
            // With Scale set, 98600 becomes (98600 - 32000) * 5 / 9 = 37000; without it, the value
            // stays 98600.
            _ml = (ProductRef.Scale) ? (ml - 32000f) * 5f / 9f : ml;
            // Divides by 100, drops the fraction by the int cast, then divides by 10, so it
            // truncates to one decimal: 37000 gives 37.0 and 98650 gives 98.6, never rounded up.
            _ml = (int) (_ml / 100f) / 10f;
            _lo = String.format(Locale.getDefault(), "%3.1f", _ml);
        }
        canvas.drawText(_lo, pos[0] + valueHisUpPos[0], pos[1] + valueHisUpPos[1], paintValue);

        float ml2 = ProductRef.YEAR;
        String _hi;
        if (ml2 < 50000f)
        {
            _hi = " L/ ";
        } else if (ml2 >= 122000f)
        {
            _hi = " H/ ";
        } else
        {
            float _ml;
            _ml = (ProductRef.Scale) ? (ml2 - 32000f) * 5f / 9f : ml2;
            _ml = (int) (_ml / 100f) / 10f;
            _hi = String.format(Locale.getDefault(), "%3.1f", _ml);
        }
        canvas.drawText(_hi, pos[0] + valueHisDownPos[0], pos[1] + valueHisDownPos[1], paintValue);

        // Dates are drawn only when both the date and the time strings are present; the low pair
        // sits in the bottom half and the high pair in the top half.
        if (KdRef.historicalLowTemperatureDate != null && KdRef.historicalLowTemperatureTime != null)
        {
            canvas.drawText(KdRef.historicalLowTemperatureDate, pos[0] + hisDownDatePos[0],
                    pos[1] + hisDownDatePos[1],
                    textPaint);
            // descent minus ascent is the full line height, since ascent is negative, so the time
            // sits exactly one text line below the date.
            canvas.drawText(KdRef.historicalLowTemperatureTime, pos[0] + hisDownDatePos[0],
                    pos[1] + hisDownDatePos[1] + (textPaint.descent() - textPaint.ascent()),
                    textPaint);
        }

        if (KdRef.historicalHighTemperatureDate != null && KdRef.historicalHighTemperatureTime != null)
        {
            canvas.drawText(KdRef.historicalHighTemperatureDate, pos[0] + hisUpDatePos[0],
                    pos[1] + hisUpDatePos[1],
                    textPaint);
            canvas.drawText(KdRef.historicalHighTemperatureTime, pos[0] + hisUpDatePos[0],
                    pos[1] + hisUpDatePos[1] + (textPaint.descent() - textPaint.ascent()),
                    textPaint);
        }
    }

    /**
     * Draws the three current readings over colored regions, plus optional SMS and email icons and
     * the result date. The _2d flag only changes how the regions are laid out; every icon and text
     * position is the same in both layouts.
     */
    public void doDrawNormal(Canvas canvas, boolean _2d)
    {
        // True gives three full-width bands, paintHi, paintReal and paintLo from top to bottom.
        // False splits the top half into paintHi on the left and paintLo on the right, with
        // paintReal across the bottom half.
        if (_2d)
        {
            canvas.drawRect(pos[0], pos[1], pos[0] + pos[2], pos[1] + pos[3] / 3, paintHi);
            // Multiplying before dividing keeps the bands flush: with a height of 408, the bands
            // end at 136 and 272, and the last one runs to 408.
            canvas.drawRect(pos[0], pos[1] + pos[3] / 3, pos[0] + pos[2], pos[1] + pos[3] * 2 / 3, paintReal);
            canvas.drawRect(pos[0], pos[1] + pos[3] * 2 / 3, pos[0] + pos[2], pos[1] + pos[3], paintLo);
        } else
        {
            canvas.drawRect(pos[0], pos[1], pos[0] + pos[2] / 2, pos[1] + pos[3] / 2, paintHi);
            canvas.drawRect(pos[0] + pos[2] / 2, pos[1], pos[0] + pos[2], pos[1] + pos[3] / 2, paintLo);
            canvas.drawRect(pos[0], pos[1] + pos[3] / 2, pos[0] + pos[2], pos[1] + pos[3], paintReal);
        }

        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,
                R.drawable.ic_up,
                icUpPos[2],
                icUpPos[3]),
                pos[0] + icUpPos[0], pos[1] + icUpPos[1], new Paint());

        canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,
                R.drawable.ic_down,
                icDownPos[2],
                icDownPos[3]),
                pos[0] + icDownPos[0], pos[1] + icDownPos[1], new Paint());

        // Three marks, one each beside the up, down and center values.
        if (ProductRef.Scale)
        {
            canvas.drawText("#", pos[0] + unitUpPos[0], pos[1] + unitUpPos[1], paintUnit);
            canvas.drawText("#", pos[0] + unitDownPos[0], pos[1] + unitDownPos[1], paintUnit);
            canvas.drawText("#", pos[0] + unitRealPos[0], pos[1] + unitRealPos[1], paintUnit);
        } else
        {
            canvas.drawText("$", pos[0] + unitUpPos[0], pos[1] + unitUpPos[1], paintUnit);
            canvas.drawText("$", pos[0] + unitDownPos[0], pos[1] + unitDownPos[1], paintUnit);
            canvas.drawText("$", pos[0] + unitRealPos[0], pos[1] + unitRealPos[1], paintUnit);
        }

        // Diastolic goes at the up position, Systolic at the down position and Pulse at the
        // center. Each uses the same L/H bounds and one-decimal truncation as the history values.
        float dia = ProductRef.Diastolic;
        String _dia;
        if (dia < 50000f)
        {
            _dia = " L/ ";
        } else if (dia >= 122000f)
        {
            _dia = " H/ ";
        } else
        {
            float _dia2;
            _dia2 = (ProductRef.Scale) ? (dia - 32000f) * 5f / 9f : dia;
            _dia2 = (int) (_dia2 / 100f) / 10f;
            _dia = String.format(Locale.getDefault(), "%3.1f", _dia2);
        }
        canvas.drawText(_dia, pos[0] + valueUpPos[0], pos[1] + valueUpPos[1], paintValue);

        float sis = ProductRef.Systolic;
        String _sis;
        if (sis < 50000f)
        {
            _sis = " L/ ";
        } else if (sis >= 122000f)
        {
            _sis = " H/ ";
        } else
        {
            float _sis2;
            _sis2 = (ProductRef.Scale) ? (sis - 32000f) * 5f / 9f : sis;
            _sis2 = (int) (_sis2 / 100f) / 10f;
            _sis = String.format(Locale.getDefault(), "%3.1f", _sis2);
        }
        canvas.drawText(_sis, pos[0] + valueDownPos[0], pos[1] + valueDownPos[1], paintValue);

        float pul = ProductRef.Pulse;
        String _pul;
        if (pul < 50000f)
        {
            _pul = " L/ ";
        } else if (pul >= 122000f)
        {
            _pul = " H/ ";
        } else
        {
            float _pul2;
            _pul2 = (ProductRef.Scale) ? (pul - 32000f) * 5f / 9f : pul;
            _pul2 = (int) (_pul2 / 100f) / 10f;
            _pul = String.format(Locale.getDefault(), "%3.1f", _pul2);
        }
        canvas.drawText(_pul, pos[0] + valueRealPos[0], pos[1] + valueRealPos[1], paintValue);

        // INFO is a bit set: bit value 4 shows the SMS icon and bit value 2 the email icon, so
        // INFO 6 draws both and INFO 1 draws neither.
        if ((ProductRef.INFO & 4) == 4)
        {
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,
                    R.drawable.view_list_sms,
                    icSmsPos[2],
                    icSmsPos[3]),
                    pos[0] + icSmsPos[0], pos[1] + icSmsPos[1], new Paint());
        }

        if ((ProductRef.INFO & 2) == 2)
        {
            canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,
                    R.drawable.view_list_email,
                    icEmailPos[2],
                    icEmailPos[3]),
                    pos[0] + icEmailPos[0], pos[1] + icEmailPos[1], new Paint());
        }

        // Drawn only when both strings are non-null, with the time one line below the date.
        if (ProductRef.resultDate != null && ProductRef.resultTime != null)
        {
            canvas.drawText(ProductRef.resultDate, pos[0] + datePos[0],
                    pos[1] + datePos[1],
                    textPaint);
            canvas.drawText(ProductRef.resultTime, pos[0] + datePos[0],
                    pos[1] + datePos[1] + (textPaint.descent() - textPaint.ascent()),
                    textPaint);
        }
    }

    public static void switchPage()
    {
        // Advances to the next enum value and wraps at the end, so it goes from NORMAL to HISTORY
        // and back to NORMAL.
        page = PAGE.values()[(page.ordinal() + 1) % PAGE.values().length];
    }

    public static void resetPage()
    {
        page = PAGE.NORMAL;
    }

    public static void switchBtnIndex()
    {
        // Toggles between 0 and 1.
        btnIndex = (btnIndex + 1) % 2;
    }

    public static void resetBtnIndex()
    {
        btnIndex = 0;
    }

    /**
     * Rebinds function buttons 2 to 4 from btnIndex; button 4 always gets the next handler, so the
     * user can keep cycling between the two sets.
     */
    public void setFuncBtn()
    {
        switch (btnIndex)
        {
            case 0:
                // In set 0, button 2 toggles the unit flag and button 3 flips between the current
                // and history views.
                FuncBtnHandler.setBtn(2, R.drawable.function_scale, switchScaleOcl);
                FuncBtnHandler.setBtn(3, R.drawable.function_avg, switchPageOcl);
                break;
            case 1:
                // In set 1, buttons 2 and 3 get the send images through the two-argument setBtn,
                // which passes no listener from this class.
                FuncBtnHandler.setBtn(2, R.drawable.function_email_send);
                FuncBtnHandler.setBtn(3, R.drawable.function_sms_send);
                break;
        }
        FuncBtnHandler.setBtn(4, R.drawable.function_next, mNextBtn);
    }

    /**
     * Flips the button set, then rebinds right away so the new images and handlers show.
     */
    private View.OnClickListener mNextBtn = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switchBtnIndex();
            setFuncBtn();
        }
    };

    /**
     * Toggles the shared unit flag that doDraw reads for both the mark and the conversion, and
     * stores it under "kdunit".
     */
    private View.OnClickListener switchScaleOcl = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ProductRef.Scale = !ProductRef.Scale;
            SharedPrefsUtil.putValue(context, "kdunit", ProductRef.Scale);
        }
    };

    /**
     * Only changes the static page field; the new view shows on the next doDraw.
     */
    private View.OnClickListener switchPageOcl = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switchPage();
        }
    };

    /**
     * The declared order sets the cycle used by switchPage.
     */
    enum PAGE {NORMAL, HISTORY, ;}

}
