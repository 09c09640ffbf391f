/*
 * Draws a result screen for a reading of one of two modes held in the shared KdRef and ProductRef
 * state. POSInit scales base layout coordinates to the screen into static position arrays, and
 * paintInit then builds paints from sizes POSInit computed, so it must run after POSInit. doDraw
 * reads ProductRef on each frame to paint the background, the value or a placeholder, date, time,
 * card text, unit and icons chosen by INFO bits. Btn1Rccts and Btn2Rccts return the tap areas of
 * two of those icons. All layout and paint fields are static, so every instance shares them.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou8001an.R;

public class BbtResult extends ResultPage {

	/**
	 * One row per layout_index (0 or 1), each holding unscaled x, y, width and height; POSInit
	 * writes the scaled values into the matching lowercase array.
	 */
	static final int[][] MENSESPos = { { 410, 640, 35, 55 }, { 630, 370, 35, 55} };
	static int[] mensesPOS = new int[4];
	
	static final int[][] SEXPos = { { 330, 640, 49, 55 }, { 550, 370, 49, 55} };
	static int[] sexPOS = new int[4];

	
	static final int[][] emailIconPos = { { 330, 575, 60, 55 }, { 390, 370, 60, 55} };
	static final int[][] smsIconPos = { { 410, 575, 60, 55 }, { 470, 370, 60, 55} };
	
	private static Paint paintLCD = new Paint();
	private static Paint paintSmallLCD = new Paint();
	private static Paint paintIcon = new Paint();
	
	private static Paint paintDatatime  = new Paint();	
	private static Paint paintBG1 = new Paint();	
	private static Paint paintBG2 = new Paint();	
	
	private static Paint paint = new Paint();
	private static Paint paintUnit = new Paint();
	
	/**
	 * Counts doDraw calls; its remainder drives the placeholder blinking while a tag is read.
	 */
	private static int drawCount = 0;
	
	private static String empty_str = null;
	private static String show_str = null;
	
	public BbtResult(ListActivity context) {
		super(context);
	}

	@Override
	public void POSInit( int layout_index, float ScaleX, float ScaleY,
			int list_item_count) {
		// Sizes use the smaller scale so boxes stay in proportion, and text uses its square root;
		// e.g. ScaleX 0.5, ScaleY 0.75 give tmpScale 0.5 and text_Scale about 0.707.
		float tmpScale = ScaleX < ScaleY ? ScaleX : ScaleY;
		text_Scale = (float) Math.sqrt(tmpScale);

		mainMeasurePOS[2] = (int) (mainMeasurPos[layout_index][2] * tmpScale);
		mainMeasurePOS[3] = (int) (mainMeasurPos[layout_index][3] * tmpScale);
		// The base x and y are centre points, so half the scaled width and height are subtracted
		// to get the top-left corner.
		mainMeasurePOS[0] = (int) (mainMeasurPos[layout_index][0] * ScaleX)
				- mainMeasurePOS[2] / 2;
		mainMeasurePOS[1] = (int) (mainMeasurPos[layout_index][1] * ScaleY)
				- mainMeasurePOS[3] / 2;

		resutlPOS[0] = (int) (resutlPos[layout_index][0] * ScaleX);
		resutlPOS[1] = (int) (resutlPos[layout_index][1] * ScaleY);

		resutlUnitPOS[0] = (int) (resutlUnitPos[layout_index][0] * ScaleX);
		resutlUnitPOS[1] = (int) (resutlUnitPos[layout_index][1] * ScaleY);

		switch (KdRef.MODE.values()[KdRef.SelectMode]) {
		case BASAL:
			resutlTextSize = (int) (210.0f * ScaleX);
			break;
		default:
			resutlTextSize = (int) (250.0f * ScaleX);
			break;
		}
		resutlSmTextSize = (int) (30.0f * ScaleX);

		typeIconPOS[0] = (int) (typeIconPos[layout_index][0] * ScaleX);
		typeIconPOS[1] = (int) (typeIconPos[layout_index][1] * ScaleY);
		typeIconPOS[2] = (int) (typeIconPos[layout_index][2] * ScaleX);
		typeIconPOS[3] = (int) (typeIconPos[layout_index][3] * ScaleY);

		// Reads typeIconPOS[2], so typeIconPOS must be filled first; the text is moved right by
		// half the icon width.
		resutlSmPOS[0] = (int) (resutlSmPos[layout_index][0] * ScaleX)
				+ typeIconPOS[2] / 2;
		resutlSmPOS[1] = (int) (resutlSmPos[layout_index][1] * ScaleY);

		resultBg1[0] = (int) (resultBg1_default[layout_index][0] * ScaleX);
		resultBg1[1] = (int) (resultBg1_default[layout_index][1] * ScaleY);

		resultBg2[0] = (int) (resultBg2_default[layout_index][0] * ScaleX);
		resultBg2[1] = (int) (resultBg2_default[layout_index][1] * ScaleY);
		

		line[0] = (int) (line_default[layout_index][0] * ScaleX);
		line[1] = (int) (line_default[layout_index][1] * ScaleY);
		

		timePOS[0] = (int) (timePos[layout_index][0] * ScaleX);
		timePOS[1] = (int) (timePos[layout_index][1] * ScaleY);

		datePOS[0] = (int) (datePos[layout_index][0] * ScaleX);
		datePOS[1] = (int) (datePos[layout_index][1] * ScaleY);

		// Two passes fill four entries: x and width scale by ScaleX, y and height by ScaleY; e.g.
		// MENSESPos row 0 with ScaleX 0.5, ScaleY 0.75 becomes 205, 480, 17, 41.
		for (int i = 0; i < 2; i++) {
			heartPOS[i * 2] = (int) (heartPos[layout_index][i * 2] * ScaleX);
			heartPOS[i * 2 + 1] = (int) (heartPos[layout_index][i * 2 + 1] * ScaleY);

			emailIconPOS[i * 2] = (int) (emailIconPos[layout_index][i * 2] * ScaleX);
			emailIconPOS[i * 2 + 1] = (int) (emailIconPos[layout_index][i * 2 + 1] * ScaleY);
			smsIconPOS[i * 2] = (int) (smsIconPos[layout_index][i * 2] * ScaleX);
			smsIconPOS[i * 2 + 1] = (int) (smsIconPos[layout_index][i * 2 + 1] * ScaleY);
			gaugeHgPOS[i * 2] = (int) (gaugeHgPos[layout_index][i * 2] * ScaleX);
			gaugeHgPOS[i * 2 + 1] = (int) (gaugeHgPos[layout_index][i * 2 + 1] * ScaleY);
			
			mensesPOS[i * 2] = (int) (MENSESPos[layout_index][i * 2] * ScaleX);
			mensesPOS[i * 2 + 1] = (int) (MENSESPos[layout_index][i * 2 + 1] * ScaleY);

			sexPOS[i * 2] = (int) (SEXPos[layout_index][i * 2] * ScaleX);
			sexPOS[i * 2 + 1] = (int) (SEXPos[layout_index][i * 2 + 1] * ScaleY);
		}
	}

	@Override
	public void paintInit(Typeface typeNumber) {

		// Text sizes come from resutlTextSize and resutlSmTextSize, which only POSInit sets.
		paintLCD = new Paint();
		paintLCD.setColor(Color.argb(255, 104, 77, 0));
		paintLCD.setAntiAlias(true);
		paintLCD.setTypeface(typeNumber);
		paintLCD.setTextAlign(Align.RIGHT);
		paintLCD.setTextSize(resutlTextSize);

		paintSmallLCD = new Paint();
		paintSmallLCD.setColor(Color.argb(255, 104, 77, 0));
		paintSmallLCD.setAntiAlias(true);
		paintSmallLCD.setTypeface(typeNumber);
		paintSmallLCD.setTextAlign(Align.CENTER);
		paintSmallLCD.setTextSize(resutlSmTextSize);
		
		paintIcon = new Paint();
		
		paintDatatime = new Paint();
		paintDatatime.setTextAlign(Align.RIGHT);
		paintDatatime.setTextSize(resutlSmTextSize);
		paintDatatime.setAntiAlias(true);
		
		paintBG1.setColor(Color.argb(255, 202, 227, 185));
		paintBG1.setAntiAlias(true);
		paintBG2.setColor(Color.argb(255, 239, 247, 231));
		paintBG2.setAntiAlias(true);

		paint.setColor(Color.BLACK);
		paint.setTextSize(23 * text_Scale);
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.CENTER);
		
		paintUnit.setColor(Color.BLACK);
		paintUnit.setTextSize(50 * text_Scale);
		paintUnit.setAntiAlias(true);
		paintUnit.setTextAlign(Align.RIGHT);

	}

	@Override
	public void doDraw(Canvas canvas, boolean importEnable) {
		// The first band spans from resultBg1 down to resultBg2; the second starts at resultBg2's
		// y and is line[1] tall.
		canvas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
		canvas.drawRect(resultBg1[0], resultBg2[1], resultBg2[0], resultBg2[1] + line[1], paintBG2);
		
		canvas.drawBitmap(
				AsyncBitmapLoader.loadZoomDrawable(context,
						KdRef.itemResid[KdRef.SelectMode], heartPOS[2],
						heartPOS[3]), heartPOS[0], heartPOS[1], 
						paintIcon);
		
		// Basal mode stores the raw value in hundredths and shows two decimals; other modes store
		// tenths and show one. Values outside the range show L or H instead.
		switch (KdRef.MODE.values()[KdRef.SelectMode]) {
		case BASAL:
			empty_str =  "--.--";
			if (ProductRef.Scale) {
				// E.g. Systolic 3650 in Celsius gives "36.50"; below 3200 gives L and above 4390
				// gives H, so the shown range is 32.00 to 43.90.
				if (ProductRef.Systolic < 3200)
					show_str = " L/ ";
				else if (ProductRef.Systolic > 4390)
					show_str = " H/ ";
				else
					show_str = String.format("%4.2f", (double) ProductRef.Systolic / 100);
			} else {
				// Fahrenheit takes the value from Diastolic; e.g. 9860 gives "98.60", and the
				// range kept is 89.60 to 111.10.
				if (ProductRef.Diastolic < 8960)
					show_str = " L/ ";
				else if (ProductRef.Diastolic > 11110)
					show_str = " H/ ";
				else
					show_str = String.format("%5.2f", (double) ProductRef.Diastolic / 100);
			}
			break;
		default:
			empty_str =  "--.-";
			// Same checks in tenths; e.g. Systolic 365 gives "36.5", and 320 to 439 are shown.
			if (ProductRef.Scale) {
				if (ProductRef.Systolic < 320)
					show_str = " L/ ";
				else if (ProductRef.Systolic > 439)
					show_str = " H/ ";
				else
					show_str = String.format("%3.1f", (double) ProductRef.Systolic / 10);
			} else {
				if (ProductRef.Diastolic < 896)
					show_str = " L/ ";
				else if (ProductRef.Diastolic > 1111)
					show_str = " H/ ";
				else
					show_str = String.format("%4.1f", (double) ProductRef.Diastolic / 10);
			}
			break;
		}
		
		// The value is drawn only when Systolic is non-negative and the selected type is KD, even
		// when the shown string came from Diastolic.
		if (ProductRef.Systolic >= 0 && ProductRef.select_type == PID.KD.ordinal()) {
			canvas.drawText(show_str, resutlPOS[0], resutlPOS[1], paintLCD);
		} else if (ProductRef.isReadNFCV || ProductRef.isReadISODEP) {
			// blink the placeholder while a tag is being read
			if (drawCount % 4 >= 2)
				canvas.drawText(empty_str, resutlPOS[0], resutlPOS[1], paintLCD);
		} else {
			canvas.drawText(empty_str, resutlPOS[0], resutlPOS[1], paintLCD);
		}
		
		// Any exception while formatting the card id is caught and the text skipped, so a short or
		// non-digit id never stops the frame.
		if (ProductRef.kd_uid != null) {
			try {
				// The 200 offset is added after scaling, so it stays the same in pixels on every
				// screen.
				canvas.drawText(INTCARDSTR(ProductRef.kd_uid), datePOS[0]+200, datePOS[1], paint);
			} catch (Exception e) {			}
		}
		
		if (ProductRef.resultDate != null) {
			canvas.drawText(ProductRef.resultDate, datePOS[0], datePOS[1], paint);
		}
		if (ProductRef.resultTime != null) {
			canvas.drawText(ProductRef.resultTime, timePOS[0], timePOS[1], paint);
		}

		// Each INFO bit selects one icon: 0x04 the SMS icon and 0x02 the email icon, which are
		// drawn only when set.
		if ((ProductRef.INFO & 0x04) == 0x04) {
			canvas.drawBitmap(
					AsyncBitmapLoader.loadZoomDrawable(context,
							R.drawable.view_list_sms, smsIconPOS[2],
							smsIconPOS[3]), smsIconPOS[0], smsIconPOS[1], 
							paintIcon);
		}
		if ((ProductRef.INFO & 0x02) == 0x02) {
			canvas.drawBitmap(
					AsyncBitmapLoader.loadZoomDrawable(context,
							R.drawable.view_list_email, emailIconPOS[2],
							emailIconPOS[3]), emailIconPOS[0], emailIconPOS[1],
					 		paintIcon);

		}
		// Scale true means Celsius, matching the unit used for the value choice above.
		if (ProductRef.Scale)
			canvas.drawText("℃",	resutlUnitPOS[0], resutlUnitPOS[1], paintUnit);
		else
			canvas.drawText("℉",	resutlUnitPOS[0], resutlUnitPOS[1], paintUnit);


		canvas.drawBitmap(
				AsyncBitmapLoader.loadZoomDrawable(context,
						R.drawable.view_measure_gauge, gaugeHgPOS[2],
						gaugeHgPOS[3]), gaugeHgPOS[0], gaugeHgPOS[1], 
						paintIcon);
		
		// Bit 0x08 chooses the filled or empty blood icon; either way the icon is drawn, so its
		// tap area from Btn2Rccts is always visible.
		if ((ProductRef.INFO & 0x08) == 0x08) {
			canvas.drawBitmap(
					AsyncBitmapLoader.loadZoomDrawable(context,
							R.drawable.view_list_blood, mensesPOS[2], mensesPOS[3]), 
							mensesPOS[0], mensesPOS[1], paintSmallLCD);
		} else {
			canvas.drawBitmap(
					AsyncBitmapLoader.loadZoomDrawable(context,
							R.drawable.view_list_blood_empty, mensesPOS[2],
							mensesPOS[3]), mensesPOS[0], mensesPOS[1], paintSmallLCD);
		}
		
		// Bit 0x10 chooses the filled or empty heart icon at the position Btn1Rccts returns.
		if ((ProductRef.INFO & 0x10) == 0x10) {
			canvas.drawBitmap(
					AsyncBitmapLoader.loadZoomDrawable(context,
							R.drawable.view_list_heart, sexPOS[2], sexPOS[3]), 
							sexPOS[0], sexPOS[1], paintSmallLCD);
		} else {
			canvas.drawBitmap(
					AsyncBitmapLoader.loadZoomDrawable(context,
							R.drawable.view_list_heart_empty, sexPOS[2],
							sexPOS[3]), sexPOS[0], sexPOS[1], paintSmallLCD);
		}
		
		// Incremented after each frame, so the blink shows two frames on, two off.
		drawCount++;
	}
	
	@Override
	public Rect Btn1Rccts() {
		// Builds the tap area from the heart icon's top-left corner plus its scaled width and
		// height.
		Rect modeRcct = new Rect(sexPOS[0], sexPOS[1], sexPOS[0] + sexPOS[2],
				sexPOS[1] + sexPOS[3]);
		return modeRcct;
	}
	
	@Override
	public Rect Btn2Rccts() {
		// The tap area matches where the blood icon is drawn.
		Rect modeRcct = new Rect(mensesPOS[0], mensesPOS[1], mensesPOS[0] + mensesPOS[2],
				mensesPOS[1] + mensesPOS[3]);
		return modeRcct;
	}

	// first two digits select a leading letter, followed by the next nine characters
	private String INTCARDSTR(String CardID) {

		String head_pro_char[] = new String[] { "A", "B", "C", "D", "E", "F",
				"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
				"T", "U", "V", "W", "X", "Y", "Z" };

		// Each of the first two characters must be a digit; the index is first times 16 plus
		// second, e.g. "12" gives 18, so "S". An index outside 0 to 25 throws, which the caller's
		// catch absorbs.
		byte headCharIndex = (byte) (Integer.parseInt(Character.toString(CardID
				.charAt(0))) * 16 + Integer.parseInt(Character.toString(CardID
				.charAt(1))));
		String strTitle = head_pro_char[headCharIndex];
		// Needs at least 11 characters; characters 2 to 10 follow the letter.
		String strEnd = CardID.substring(2, 11);
		return strTitle + strEnd;
	}


}
