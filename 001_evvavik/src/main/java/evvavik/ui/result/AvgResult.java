/*
 * Draws a result page with three numbers, a maximum, a minimum and their average, built from
 * ProductRef's systolic and diastolic readings, over coloured panels with icons and unit marks.
 * Layout starts as fixed design coordinates per orientation, which POSInit scales into static
 * pixel arrays. paintInit then builds the static paints from the text sizes POSInit computed, so
 * POSInit must run first, and doDraw reads both. Since the arrays and paints are static, all
 * instances share them and the latest POSInit call sets the layout for every page; avgBtnRccts
 * returns the day icon's rectangle from those same arrays.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * Gets its shared state and the heartPOS, timePOS, datePOS and context members from ResultPage,
 * and fills in the layout, paints and drawing for the average view.
 */
public class AvgResult extends ResultPage {
	/**
	 * Paints are static and configured once per paintInit call, so a change here affects every
	 * AvgResult instance.
	 */
	private static Paint paintLCD = new Paint();
	private static Paint paintLCD_S = new Paint();
	private static Paint paintBG1 = new Paint();
	private static Paint paintBG2 = new Paint();
	private static Paint paintBG3 = new Paint();

	private static Paint paintItem = new Paint();
	private static Paint paint = new Paint();
	private static Paint paintUnit = new Paint();
	private static Paint plaintLine = new Paint();
	/**
	 * Text sizes in pixels; they are written by POSInit and only take effect once paintInit copies
	 * them into the paints.
	 */
	private static int pressureTextSize;
	private static int pluseTextsize;
	private static int itemTextsize;

	/**
	 * Square root of the smaller scale ratio, so small text grows more slowly than the layout,
	 * e.g. ratios 1.5 and 2.25 give sqrt(1.5) ≈ 1.22, and 23 becomes about 28.2.
	 */
	private static float text_Scale;
	// Layout tables: the first index is the orientation passed to POSInit
	private static final int[][] resultBg1_default = { { 0, 172 }, { 90, 72 } };
	private static final int[][] resultBg2_default = { { 480, 350 }, { 710, 308 } };
	private static final int[][] resultBg3_default = { { 480, 716 }, { 710, 480 } };
	private static final int[][] resultBg4_default = { { 0, 532 }, { 400, 72 } };

	private static final int[][] sysDigtalPos = { { 90, 160 }, { 50, 168 } };
	private static final int[][] diaDigtalPos = { { 90, 342 }, { 160, 384 } };
	private static final int[][] pluseDigtalPos = { { 90, 527 }, { 367, 168 } };

	private static final int[][] datePos = { { 130, 595 }, { 235, 345 } };
	private static final int[][] timePos = { { 130, 620 }, { 235, 370 } };

	/**
	 * Four-column rows are x, y, width, height; x and width scale by rateW, y and height by rateH.
	 */
	private static final int[][] heartPos = { { 5, 390, 85, 130 }, { 100, 370, 51, 78 } };
	private static final int[][] ipdPos = { { 5, 240, 85, 90 }, { 100, 170, 51, 54 } };
	private static final int[][] whoPos = { { 5, 600, 85, 90 }, { 410, 170, 51, 54 } };
	private static final int[][] whoWH_default = { { 40, 80 }, { 42, 61 } };

	private static final int[][] sysUnitPos = { { 410, 330 }, { 355, 240 } };
	private static final int[][] diaUnitPos = { { 410, 515 }, { 665, 240 } };
	private static final int[][] sysLebelPos = { { 465, 295 }, { 320, 300 } };
	private static final int[][] diaLebelPos = { { 465, 490 }, { 595, 300 } };
	private static final int[][] pluseLebelPos = { { 410, 695 }, { 460, 455 } };

	private static final int[][] dayIconPos = { { 390, 175, 80, 40 }, { 620, 320, 80, 40 } };
	private static final int[][] emailIconPos = { { 80, 545, 45, 40 }, { 410, 90, 45, 40 } };
	private static final int[][] smsIconPos = { { 130, 545, 45, 40 }, { 460, 90, 45, 40 } };

	private static final int[][] cardInfoPos = { { 465, 580 }, { 695, 335 } };

	/**
	 * Counts doDraw calls across all instances, since it is static.
	 */
	private static int drawCount = 0;

	/**
	 * Scaled pixel results of POSInit; they hold zeros until POSInit has run.
	 */
	private static int[] resultBg1 = new int[2];
	private static int[] resultBg2 = new int[2];
	private static int[] resultBg3 = new int[2];
	private static int[] resultBg4 = new int[2];
	private static int[] viewPOS = new int[2];
	private static int[] sysDigtalPOS = new int[2];
	private static int[] diaDigtalPOS = new int[2];

	private static int[] pluseDigtalPOS = new int[2];
	private static int[] ipdPOS = new int[4];
	private static int[] whoPOS = new int[4];
	private static int[] whoWH = new int[2];
	private static int[] whoBarIntVer = new int[2];

	private static int[] sysUnitPOS = new int[2];
	private static int[] diaUnitPOS = new int[2];

	private static int[] sysLebelPOS = new int[2];
	private static int[] diaLebelPOS = new int[2];
	private static int[] pluseLebelPOS = new int[2];
	private static int[] emailIconPOS = new int[4];
	private static int[] smsIconPOS = new int[4];
	private static int[] dayIconPOS = new int[4];
	private static int[] cardIDPOS = new int[2];
	/**
	 * Filled from resources on each doDraw that shows the day icon.
	 */
	String[] mode;

	/**
	 * Derived once in the constructor, so later changes to ProductRef are not shown unless a new
	 * page is built.
	 */
	float Max_temp;
	float Min_temp;
	float Avg_temp;

	public AvgResult(ListActivity _context) {
		super(_context);

		// Stored values are in tenths
		Max_temp = (float)(ProductRef.Systolic / 10.0);
		Min_temp = (float)(ProductRef.Diastolic / 10.0);
		// Average of the two readings: e.g. 365 and 355 give 36.5, 35.5 and (720 / 20.0) = 36.0;
		// dividing by 10.0 or 20.0 keeps the fraction even for whole-number inputs.
		Avg_temp = (float)((ProductRef.Systolic + ProductRef.Diastolic) / 20.0);
	}

	/**
	 * orien selects the row of each table (0 or 1; any other value throws
	 * ArrayIndexOutOfBoundsException), and rateW and rateH map design pixels to screen pixels.
	 */
	@Override
	public void POSInit(int orien, float rateW, float rateH, int lcdsize) {
		// Each pass scales one x/y or width/height pair, e.g. email icon row 0 {80, 545, 45, 40}
		// with rateW 1.5 and rateH 2 becomes {120, 1090, 67, 80}.
		for (int i = 0; i < 2; i++) {
			heartPOS[i * 2] = (int)(heartPos[orien][i * 2] * rateW);
			heartPOS[i * 2 + 1] = (int)(heartPos[orien][i * 2 + 1] * rateH);
			ipdPOS[i * 2] = (int)(ipdPos[orien][i * 2] * rateW);
			ipdPOS[i * 2 + 1] = (int)(ipdPos[orien][i * 2 + 1] * rateH);
			whoPOS[i * 2] = (int)(whoPos[orien][i * 2] * rateW);
			whoPOS[i * 2 + 1] = (int)(whoPos[orien][i * 2 + 1] * rateH);

			emailIconPOS[i * 2] = (int)(emailIconPos[orien][i * 2] * rateW);
			emailIconPOS[i * 2 + 1] = (int)(emailIconPos[orien][i * 2 + 1] * rateH);
			smsIconPOS[i * 2] = (int)(smsIconPos[orien][i * 2] * rateW);
			smsIconPOS[i * 2 + 1] = (int)(smsIconPos[orien][i * 2 + 1] * rateH);
			dayIconPOS[i * 2] = (int)(dayIconPos[orien][i * 2] * rateW);
			dayIconPOS[i * 2 + 1] = (int)(dayIconPos[orien][i * 2 + 1] * rateH);
		}

		resultBg1[0] = (int)(resultBg1_default[orien][0] * rateW);
		resultBg1[1] = (int)(resultBg1_default[orien][1] * rateH);
		resultBg2[0] = (int)(resultBg2_default[orien][0] * rateW);
		resultBg2[1] = (int)(resultBg2_default[orien][1] * rateH);
		resultBg3[0] = (int)(resultBg3_default[orien][0] * rateW);
		resultBg3[1] = (int)(resultBg3_default[orien][1] * rateH);
		resultBg4[0] = (int)(resultBg4_default[orien][0] * rateW);
		resultBg4[1] = (int)(resultBg4_default[orien][1] * rateH);
		// Scaled origin of the frame's third background area, taken from FrameRef.
		viewPOS[0] = (int)(FrameRef.BackGroundWH[orien][2][0] * rateW);
		viewPOS[1] = (int)(FrameRef.BackGroundWH[orien][2][1] * rateH);

		// Only the three number positions are shifted by viewPOS; the other positions are absolute
		// scaled coordinates.
		sysDigtalPOS[0] = ((int)(sysDigtalPos[orien][0] * rateW) + viewPOS[0]);
		sysDigtalPOS[1] = ((int)(sysDigtalPos[orien][1] * rateH) + viewPOS[1]);
		diaDigtalPOS[0] = ((int)(diaDigtalPos[orien][0] * rateW) + viewPOS[0]);
		diaDigtalPOS[1] = ((int)(diaDigtalPos[orien][1] * rateH) + viewPOS[1]);
		pluseDigtalPOS[0] = ((int)(pluseDigtalPos[orien][0] * rateW) + viewPOS[0]);
		pluseDigtalPOS[1] = ((int)(pluseDigtalPos[orien][1] * rateH) + viewPOS[1]);

		timePOS[0] = (int)(timePos[orien][0] * rateW);
		timePOS[1] = (int)(timePos[orien][1] * rateH);
		datePOS[0] = (int)(datePos[orien][0] * rateW);
		datePOS[1] = (int)(datePos[orien][1] * rateH);

		whoWH[0] = (int)(whoWH_default[orien][0] * rateW);
		whoWH[1] = (int)(whoWH_default[orien][1] * rateH);

		sysUnitPOS[0] = (int)(sysUnitPos[orien][0] * rateW);
		sysUnitPOS[1] = (int)(sysUnitPos[orien][1] * rateH);
		diaUnitPOS[0] = (int)(diaUnitPos[orien][0] * rateW);
		diaUnitPOS[1] = (int)(diaUnitPos[orien][1] * rateH);

		sysLebelPOS[0] = (int)(sysLebelPos[orien][0] * rateW);
		sysLebelPOS[1] = (int)(sysLebelPos[orien][1] * rateH);
		diaLebelPOS[0] = (int)(diaLebelPos[orien][0] * rateW);
		diaLebelPOS[1] = (int)(diaLebelPos[orien][1] * rateH);
		pluseLebelPOS[0] = (int)(pluseLebelPos[orien][0] * rateW);
		pluseLebelPOS[1] = (int)(pluseLebelPos[orien][1] * rateH);

		cardIDPOS[0] = (int)(cardInfoPos[orien][0] * rateW);
		cardIDPOS[1] = (int)(cardInfoPos[orien][1] * rateH);

		text_Scale = (float)Math.sqrt(rateW < rateH ? rateW : rateH);

		// Orientation 0 uses about twice the size ratio of orientation 1, e.g. lcdsize 200 gives
		// 74 and 50 versus 38 and 26.
		if (orien == 0) {
			pressureTextSize = (int)(lcdsize * 0.37);
			pluseTextsize = (int)(lcdsize * 0.25);
			itemTextsize = (int)(30 * rateW);
		} else {
			pressureTextSize = (int)(lcdsize * 0.19);
			pluseTextsize = (int)(lcdsize * 0.13);
			itemTextsize = (int)(30 * rateW);
		}
	}

	/**
	 * Reads the text sizes and text_Scale set by POSInit, so calling it before POSInit leaves the
	 * text size at zero.
	 */
	@Override
	public void paintInit(Typeface type) {
		paintLCD.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		paintLCD.setTypeface(type);
		paintLCD.setTextSize(pressureTextSize);
		paintLCD.setAntiAlias(true);

		paintLCD_S.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		paintLCD_S.setTypeface(type);
		paintLCD_S.setTextSize(pluseTextsize);
		paintLCD_S.setAntiAlias(true);

		paintBG1.setColor(Color.argb(0xFF, 0xFF, 148, 175));
		paintBG1.setAntiAlias(true);

		paintBG2.setColor(Color.argb(0xFF, 154, 221, 232));
		paintBG2.setAntiAlias(true);

		paintBG3.setColor(Color.argb(0xFF, 173, 234, 189));
		paintBG3.setAntiAlias(true);

		// Right-aligned, so a draw position marks where the text ends.
		paintItem.setTypeface(Typeface.DEFAULT_BOLD);
		paintItem.setTextAlign(Paint.Align.RIGHT);
		paintItem.setTextSize(itemTextsize);
		paintItem.setAntiAlias(true);

		paint.setColor(Color.BLACK);
		paint.setTextSize((float)(23 * text_Scale));
		paint.setAntiAlias(true);
		// Centre alignment lets the day label be positioned by the icon's midpoint.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		paintUnit.setColor(Color.BLACK);
		paintUnit.setTextSize((float)(23 * text_Scale));
		paintUnit.setAntiAlias(true);
		paintUnit.setTextAlign(Paint.Align.RIGHT);

		plaintLine.setColor(Color.WHITE);
		plaintLine.setStrokeWidth(10);
		plaintLine.setAntiAlias(true);
	}

	/**
	 * iswide picks which corner the second panel and the white divider lines cover.
	 */
	@Override
	public void doDraw(Canvas canvas, boolean iswide) {
		// Order matters: the full panel from resultBg1 to resultBg3 is painted first, and the
		// smaller panels after it cover parts of it.
		canvas.drawRect(resultBg1[0], resultBg1[1], resultBg3[0], resultBg3[1], paintBG3);
		canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
		// Wide: the blue panel runs from resultBg4 across to resultBg3's corner; otherwise it
		// stops at resultBg2.
		if (iswide) {
			canvas.drawRect(resultBg4[0], resultBg4[1], resultBg3[0], resultBg3[1], paintBG2);
			canvas.drawLine(resultBg4[0], resultBg4[1], resultBg3[0], resultBg4[1], plaintLine);
			canvas.drawLine(resultBg4[0], resultBg2[1], resultBg2[0], resultBg2[1], plaintLine);
		} else {
			canvas.drawRect(resultBg4[0], resultBg4[1], resultBg2[0], resultBg2[1], paintBG2);
			canvas.drawLine(resultBg1[0], resultBg2[1], resultBg2[0], resultBg2[1], plaintLine);
			canvas.drawLine(resultBg4[0], resultBg2[1], resultBg4[0], resultBg4[1], plaintLine);
		}
		// Formatted to width 5 with one decimal, e.g. 36.0 becomes " 36.0", so the digits line up
		// across the three rows.
		canvas.drawText(String.format("%5.1f", Max_temp), sysDigtalPOS[0], sysDigtalPOS[1], paintLCD);
		canvas.drawText(String.format("%5.1f", Avg_temp), diaDigtalPOS[0], diaDigtalPOS[1], paintLCD);
		canvas.drawText(String.format("%5.1f", Min_temp), pluseDigtalPOS[0], pluseDigtalPOS[1], paintLCD);

		// Each icon is loaded at the scaled width and height from its table row and drawn at that
		// row's x and y.
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_avg, heartPOS[2], heartPOS[3]), heartPOS[0], heartPOS[1], paint);
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_up, ipdPOS[2], ipdPOS[3]), ipdPOS[0], ipdPOS[1], paint);
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_do, whoPOS[2], whoPOS[3]), whoPOS[0], whoPOS[1], paint);

		// The third mark is placed at the pulse label position rather than a unit position.
		canvas.drawText("#", sysUnitPOS[0], sysUnitPOS[1], paintLCD_S);
		canvas.drawText("#", diaUnitPOS[0], diaUnitPOS[1], paintLCD_S);
		canvas.drawText("#", pluseLebelPOS[0], pluseLebelPOS[1], paintLCD_S);

		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_sms, smsIconPOS[2], smsIconPOS[3]), smsIconPOS[0], smsIconPOS[1], paint);
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_list_email, emailIconPOS[2], emailIconPOS[3]), emailIconPOS[0], emailIconPOS[1], paint);
		// The day icon and label appear only on the average screen type, while avgBtnRccts still
		// returns its rectangle on any screen.
		if(ProductRef.screen_type == SCREEN_TYPE.RESULT_AVG.ordinal()){
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_day, dayIconPOS[2], dayIconPOS[3]), dayIconPOS[0], dayIconPOS[1], paint);
			mode = context.getResources().getStringArray(R.array.AVG_STR);
			// kd_Avg_mode must be a valid index into the AVG_STR array; the label sits at the
			// icon's centre x and two-thirds of its height, e.g. height 40 gives 40 / 3 * 2 = 26
			// because of integer division.
			canvas.drawText(mode[ProductRef.kd_Avg_mode], dayIconPOS[0] + dayIconPOS[2] / 2, dayIconPOS[1] + dayIconPOS[3] / 3 * 2, paint);
		}
		drawCount++;
	}

	/**
	 * Returns the same rectangle the day icon is drawn in, so a touch can be tested against it; it
	 * is empty until POSInit has run.
	 */
	@Override
	public Rect avgBtnRccts() {
		return new Rect(dayIconPOS[0], dayIconPOS[1], dayIconPOS[0] + dayIconPOS[2], dayIconPOS[1] + dayIconPOS[3]);
	}
}
