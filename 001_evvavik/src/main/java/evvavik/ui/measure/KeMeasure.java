/*
 * Lays out and draws the KE measure screen from design tables scaled to the display. POSInit picks
 * row lCD of each table, scales it into static position arrays and computes the text sizes.
 * paintInit builds the paints from those sizes, so it must follow POSInit, and doDraw then draws
 * with both. The mode icon and speak areas double as touch rects, while the start/stop rect stays
 * the base's null.
 */
package evvavik.ui.measure;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;
import evvavik.ke.KeRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * Measure screen of the KE thermometer, which is read over NFC: the mode icon, the read prompt
 * image and the unit of ProductRef.Scale. A reading opens the result screen.
 */
public class KeMeasure extends MeasurePage {
	public KeMeasure(Context context) {
		super(context);
	}

	/**
	 * These are static, so every KeMeasure instance shares one layout and the last POSInit call
	 * wins.
	 */
	private static int[] mainMeasurePOS = new int[4];
	private static int[] typeIconPOS = new int[4];
	private static int[] resutlPOS = new int[2];
	private static int[] resutlUnitPOS = new int[2];
	private static int[] SPEAKPOS = new int[4];

	/**
	 * Row 0 or 1 is chosen by lCD. In this table x and y are the image centre; in the other
	 * four-value tables they are the top-left corner, and in the two-value ones they are the
	 * text's right end and baseline.
	 */
	private static final int[][] mainMeasurPos = {{240, 440, 184, 160}, {400, 280, 184, 160}};
	private static final int[][] typeIconPos = {{16, 192, 125, 113}, {108, 88, 123, 113}};
	private static final int[][] resutlPos = {{470, 520}, {590, 460}};
	private static final int[][] resutlUnitPos = {{470, 700}, {690, 460}};
	private static final int[][] speakPos = {{20, 640, 72, 63}, {620, 90, 72, 63}};

	private static final int txtSize = 250;
	private static final int txtSmSize = 120;
	private static int resutlTextSize, resutlSmTextSize;

	private static Paint paintLCD = new Paint();
	private static Paint paintSmallLCD = new Paint();
	private static Paint paintIcon = new Paint();

	/**
	 * Every table has two rows, so lCD must be 0 or 1.
	 */
	@Override
	public void POSInit(int lCD, float scaleX, float scaleY, int listLength, int listHeight) {
		// For lCD 0, scaleX 1.5 and scaleY 2: r is 1.5, the size is 276 by 240, left is 360 − 138
		// = 222 and top is 880 − 120 = 760, so the image keeps its aspect and stays centred.
		float r = Math.min(scaleX, scaleY);
		mainMeasurePOS[2] = (int) (mainMeasurPos[lCD][2] * r);
		mainMeasurePOS[3] = (int) (mainMeasurPos[lCD][3] * r);
		mainMeasurePOS[0] = (int) (mainMeasurPos[lCD][0] * scaleX) - mainMeasurePOS[2] / 2;
		mainMeasurePOS[1] = (int) (mainMeasurPos[lCD][1] * scaleY) - mainMeasurePOS[3] / 2;

		typeIconPOS = scalePos(typeIconPos, lCD, scaleX, scaleY);
		resutlPOS = scalePos(resutlPos, lCD, scaleX, scaleY);
		resutlUnitPOS = scalePos(resutlUnitPos, lCD, scaleX, scaleY);
		SPEAKPOS = scalePos(speakPos, lCD, scaleX, scaleY);

		// Text sizes follow scaleX alone: 250 at scaleX 1.5 gives 375.
		resutlTextSize = (int) (txtSize * scaleX);
		resutlSmTextSize = (int) (txtSmSize * scaleX);
	}

	@Override
	public void paintInit(Typeface textTypeFace) {
		paintLCD = new Paint();
		paintLCD.setColor(Color.argb(255, 104, 77, 0));
		paintLCD.setAntiAlias(true);
		paintLCD.setTypeface(textTypeFace);
		paintLCD.setTextAlign(Paint.Align.RIGHT);
		paintLCD.setTextSize(resutlTextSize);

		paintSmallLCD = new Paint();
		paintSmallLCD.setColor(Color.argb(255, 104, 77, 0));
		paintSmallLCD.setAntiAlias(true);
		paintSmallLCD.setTypeface(textTypeFace);
		paintSmallLCD.setTextAlign(Paint.Align.RIGHT);
		paintSmallLCD.setTextSize(resutlSmTextSize);

		paintIcon = new Paint();
	}

	@Override
	public void doDraw(Activity c, Canvas canvas) {
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(c, KeRef.itemResid[KeRef.SelectMode],
				typeIconPOS[2], typeIconPOS[3]), typeIconPOS[0], typeIconPOS[1], paintIcon);
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(c, R.drawable.view_measure,
				mainMeasurePOS[2], mainMeasurePOS[3]), mainMeasurePOS[0], mainMeasurePOS[1], paintIcon);

		// The reading itself arrives on the result screen; here the value stays a placeholder.
		canvas.drawText("--.-", resutlPOS[0], resutlPOS[1], paintLCD);
		canvas.drawText(ProductRef.Scale ? "℃" : "℉", resutlUnitPOS[0], resutlUnitPOS[1], paintSmallLCD);
	}

	private static Rect rect(int[] pos) {
		return new Rect(pos[0], pos[1], pos[0] + pos[2], pos[1] + pos[3]);
	}

	@Override
	public Rect modeBtnRccts() {
		// With scaleX 1.5 and scaleY 2, row 0 gives the rect (24, 384, 211, 610).
		return rect(typeIconPOS);
	}

	@Override
	public Rect speakBtnRccts() {
		return rect(SPEAKPOS);
	}
}
