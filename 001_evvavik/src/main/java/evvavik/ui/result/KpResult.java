/*
 * Draws a blood-pressure result screen onto a Canvas: systolic, diastolic and pulse digits, an
 * optional temperature, date and time, unit and label text, status icons, card details and a
 * six-bar level column whose colours depend on the readings. All layout and paint state is static,
 * so every instance shares it. POSInit scales fixed coordinate tables for one of two layouts, row
 * 0 or 1 chosen by W_H, into the working arrays. paintInit then builds the paints from the sizes
 * POSInit computed and fixes the bar level, and doDraw reads ProductRef each frame and renders it.
 * A frame counter advanced at the end of doDraw drives the blinking placeholders and the pulsing
 * bars.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evvavik.dev.R;

import evvavik.PID;
import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.ProductRef;
import evvavik.kp.KpFunc;
import evvavik.kw.KwRef;
import evvavik.ou21010518.AsyncBitmapLoader;

public class KpResult extends ResultPage {

	private static Paint paintLCD = new Paint();
	private static Paint paintLCD_S = new Paint();
	private static Paint paintBG1 = new Paint();
	private static Paint paintBG2 = new Paint();
	private static Paint paintWho = new Paint();
	private static Paint paintItem = new Paint();
	private static Paint paint = new Paint();
	private static Paint paintUnit = new Paint();

	private static float text_Scale;

	/**
	 * Each table below holds one row per layout, picked by W_H in POSInit. Two-value rows are x,y
	 * in unscaled design pixels and four-value rows are x,y,width,height, except whoPos, whose
	 * four values are the left, top, right and bottom of the bar column.
	 */
	private static final int[][] resultBg1_default = { { 55, 172 },
			{ 162, 72 } };
	private static final int[][] resultBg2_default = { { 480, 558 },
			{ 710, 308 } };

	/**
	 * Each row holds a strip's position on one axis followed by its thickness; doDraw draws it
	 * vertically or horizontally depending on need_reflash.
	 */
	private static final int[][] line_default = { { 383, 6 }, { 433, 6 } };

	private static final int[][] temperaturePos = { { 140, 50 }, { 140, 30 } };
	private static final int[][] sysDigtalPos = { { 141, 171 }, { 71, 168 } };
	private static final int[][] diaDigtalPos = { { 141, 370 }, { 357, 168 } };
	private static final int[][] pluseDigtalPos = { { 155, 527 }, { 202, 384 } };

	private static final int[][] datePos = { { 130, 595 }, { 235, 345 } };
	private static final int[][] timePos = { { 130, 620 }, { 235, 370 } };
	private static final int[][] heartPos = { { 80, 650, 53, 46 },
			{ 195, 395, 53, 46 } };
	private static final int[][] ipdPos = { { 385, 600, 77, 56 },
			{ 530, 350, 77, 56 } };
	private static final int[][] whoPos = { { 4, 172, 53, 712 },
			{ 99, 72, 151, 476 } };
	private static final int[][] whoWH_default = { { 40, 80 }, { 42, 61 } };


	private static final int[][] sysUnitPos = { { 465, 325 }, { 420, 300 } };
	private static final int[][] diaUnitPos = { { 465, 520 }, { 695, 300 } };

	private static final int[][] sysLebelPos = { { 465, 295 }, { 320, 300 } };
	private static final int[][] diaLebelPos = { { 465, 490 }, { 595, 300 } };
	private static final int[][] pluseLebelPos = { { 465, 690 }, { 610, 445 } };

	private static final int[][] emailIconPos = { { 150, 630, 45, 40 },
			{ 270, 380, 45, 40 } };
	private static final int[][] smsIconPos = { { 150, 670, 45, 40 },
			{ 270, 425, 45, 40 } };

	private static final int[][] cardInfoPos = { { 465, 580 }, { 695, 335 } };

	private static final int[][] SPEAKPos = { { 410, 200, 60, 55 },
			{ 170, 255, 60, 55 } };

	private static int pressureTextSize;
	private static int pluseTextsize;
	private static int itemTextsize;
	private static int drawCount = 0;

	// POS
	private static int[] resultBg1 = new int[2];
	private static int[] resultBg2 = new int[2];
	private static int[] line = new int[2];
	/**
	 * Offset of the result view, taken from FrameRef.BackGroundWH; only the temperature and the
	 * three digit positions add it, while every other position is scaled on its own.
	 */
	private static int[] viewPOS = new int[2];
	private static int[] tempPOS = new int[2];
	private static int[] sysDigtalPOS = new int[2];
	private static int[] diaDigtalPOS = new int[2];
	private static int[] pluseDigtalPOS = new int[2];
	private static int[] datePOS = new int[2];
	private static int[] timePOS = new int[2];
	private static int[] heartPOS = new int[4];
	private static int[] ipdPOS = new int[4];
	private static int[] whoPOS = new int[4];
	private static int[] whoWH = new int[2];
	/**
	 * whoBarIntVer[0] is the left margin that centres a bar in the column and whoBarIntVer[1] is
	 * the vertical gap between bars; both are set in POSInit.
	 */
	private static int[] whoBarIntVer = new int[2];
	private static int[] sysUnitPOS = new int[2];
	private static int[] diaUnitPOS = new int[2];
	private static int[] sysLebelPOS = new int[2];
	private static int[] diaLebelPOS = new int[2];
	private static int[] pluseLebelPOS = new int[2];

	private static int[] emailIconPOS = new int[4];
	private static int[] smsIconPOS = new int[4];
	private static int[] cardIDPOS = new int[2];

	// who
	private static final int[][] who_bar = new int[][] {
			{ R.drawable.who_gray },
			{ R.drawable.who_green, R.drawable.who_green, R.drawable.who_green,
					R.drawable.who_green, R.drawable.who_green,
					R.drawable.who_green },
			{ R.drawable.who_gray, R.drawable.who_gray, R.drawable.who_gray,
					R.drawable.who_green, R.drawable.who_green,
					R.drawable.who_green },
			{ R.drawable.who_yellow, R.drawable.who_yellow,
					R.drawable.who_yellow, R.drawable.who_yellow,
					R.drawable.who_yellow, R.drawable.who_yellow },
			{ R.drawable.who_gray, R.drawable.who_gray, R.drawable.who_gray,
					R.drawable.who_gray, R.drawable.who_red, R.drawable.who_red },
			{ R.drawable.who_gray, R.drawable.who_gray, R.drawable.who_red,
					R.drawable.who_red, R.drawable.who_red, R.drawable.who_red },
			{ R.drawable.who_red, R.drawable.who_red, R.drawable.who_red,
					R.drawable.who_red, R.drawable.who_red, R.drawable.who_red },

	};
	/**
	 * Row of who_bar drawn by doDraw. whoLeavel returns 1 to 6, and each of those rows lists six
	 * drawables from the top bar to the bottom, but row 0 holds a single entry, so doDraw depends
	 * on paintInit having run to move this off 0.
	 */
	private static int whoLevel = 0;

	public KpResult(ListActivity ac) {
		super(ac);
	}

	/**
	 * Converts design coordinates into screen pixels: x values and widths are multiplied by
	 * Ratio_W, y values and heights by Ratio_H, and each result is truncated to int. For example,
	 * with W_H 0 and Ratio_W 1.5 the heart's x of 80 becomes 120. W_H must be 0 or 1, matching the
	 * two rows of every table.
	 */
	@Override
	public void POSInit(int W_H, float Ratio_W, float Ratio_H,
			int default_pressureTextsize) {
		// Four-value entries are handled as two pairs, so indexes 0 and 2 get Ratio_W and indexes
		// 1 and 3 get Ratio_H.
		for (int i = 0; i < 2; i++) {
			heartPOS[i * 2] = (int) (heartPos[W_H][i * 2] * Ratio_W);
			heartPOS[i * 2 + 1] = (int) (heartPos[W_H][i * 2 + 1] * Ratio_H);

			ipdPOS[i * 2] = (int) (ipdPos[W_H][i * 2] * Ratio_W);
			ipdPOS[i * 2 + 1] = (int) (ipdPos[W_H][i * 2 + 1] * Ratio_H);

			whoPOS[i * 2] = (int) (whoPos[W_H][i * 2] * Ratio_W);
			whoPOS[i * 2 + 1] = (int) (whoPos[W_H][i * 2 + 1] * Ratio_H);

			emailIconPOS[i * 2] = (int) (emailIconPos[W_H][i * 2] * Ratio_W);
			emailIconPOS[i * 2 + 1] = (int) (emailIconPos[W_H][i * 2 + 1] * Ratio_H);

			smsIconPOS[i * 2] = (int) (smsIconPos[W_H][i * 2] * Ratio_W);
			smsIconPOS[i * 2 + 1] = (int) (smsIconPos[W_H][i * 2 + 1] * Ratio_H);
		}
		resultBg1[0] = (int) (resultBg1_default[W_H][0] * Ratio_W);
		resultBg1[1] = (int) (resultBg1_default[W_H][1] * Ratio_H);

		resultBg2[0] = (int) (resultBg2_default[W_H][0] * Ratio_W);
		resultBg2[1] = (int) (resultBg2_default[W_H][1] * Ratio_H);


		// In layout 0 the strip's position is scaled as a y value and in layout 1 as an x value;
		// the thickness in line[1] is always scaled by Ratio_H.
		if (W_H == 0) {
			line[0] = (int) (line_default[W_H][0] * Ratio_H);
		} else {
			line[0] = (int) (line_default[W_H][0] * Ratio_W);
		}
		line[1] = (int) (line_default[W_H][1] * Ratio_H);


		viewPOS[0] = (int) (FrameRef.BackGroundWH[W_H][2][0] * Ratio_W);
		viewPOS[1] = (int) (FrameRef.BackGroundWH[W_H][2][1] * Ratio_H);

		tempPOS[0] = (int) (temperaturePos[W_H][0] * Ratio_W) + viewPOS[0];
		tempPOS[1] = (int) (temperaturePos[W_H][1] * Ratio_H) + viewPOS[1];

		sysDigtalPOS[0] = (int) (sysDigtalPos[W_H][0] * Ratio_W) + viewPOS[0];
		sysDigtalPOS[1] = (int) (sysDigtalPos[W_H][1] * Ratio_H) + viewPOS[1];

		diaDigtalPOS[0] = (int) (diaDigtalPos[W_H][0] * Ratio_W) + viewPOS[0];
		diaDigtalPOS[1] = (int) (diaDigtalPos[W_H][1] * Ratio_H) + viewPOS[1];

		pluseDigtalPOS[0] = (int) (pluseDigtalPos[W_H][0] * Ratio_W)
				+ viewPOS[0];
		pluseDigtalPOS[1] = (int) (pluseDigtalPos[W_H][1] * Ratio_H)
				+ viewPOS[1];

		timePOS[0] = (int) (timePos[W_H][0] * Ratio_W);
		timePOS[1] = (int) (timePos[W_H][1] * Ratio_H);

		datePOS[0] = (int) (datePos[W_H][0] * Ratio_W);
		datePOS[1] = (int) (datePos[W_H][1] * Ratio_H);

		whoWH[0] = (int) (whoWH_default[W_H][0] * Ratio_W);
		whoWH[1] = (int) (whoWH_default[W_H][1] * Ratio_H);

		sysUnitPOS[0] = (int) (sysUnitPos[W_H][0] * Ratio_W);
		sysUnitPOS[1] = (int) (sysUnitPos[W_H][1] * Ratio_H);

		diaUnitPOS[0] = (int) (diaUnitPos[W_H][0] * Ratio_W);
		diaUnitPOS[1] = (int) (diaUnitPos[W_H][1] * Ratio_H);

		sysLebelPOS[0] = (int) (sysLebelPos[W_H][0] * Ratio_W);
		sysLebelPOS[1] = (int) (sysLebelPos[W_H][1] * Ratio_H);

		diaLebelPOS[0] = (int) (diaLebelPos[W_H][0] * Ratio_W);
		diaLebelPOS[1] = (int) (diaLebelPos[W_H][1] * Ratio_H);

		pluseLebelPOS[0] = (int) (pluseLebelPos[W_H][0] * Ratio_W);
		pluseLebelPOS[1] = (int) (pluseLebelPos[W_H][1] * Ratio_H);

		cardIDPOS[0] = (int) (cardInfoPos[W_H][0] * Ratio_W);
		cardIDPOS[1] = (int) (cardInfoPos[W_H][1] * Ratio_H);
		// Text grows with the square root of the smaller ratio, so it scales more gently than the
		// layout: ratios 2.25 and 4 give 1.5, and the 23-pixel base size in paintInit becomes
		// 34.5.
		text_Scale = (float) Math.sqrt((Ratio_W < Ratio_H) ? Ratio_W : Ratio_H);

		if (W_H == 0) {
			// Six bars of height whoWH[1] share the column with seven equal gaps, one above each
			// bar and one below the last. With ratios of 1 in layout 0 that gives (712 - 172 -
			// 480) / 7 = 8, and the horizontal margin (53 - 4 - 40) / 2 = 4 centres the 40-wide
			// bar.
			whoBarIntVer[1] = (whoPOS[3] - whoPOS[1] - whoWH[1] * 6) / 7;
			whoBarIntVer[0] = (whoPOS[2] - whoPOS[0] - whoWH[0]) / 2;

			// The two layouts differ only in these digit sizes, taken as fractions of the caller's
			// default: 0.4 and 0.37 here, against 0.32 and 0.29 for layout 1.
			pressureTextSize = (int) (default_pressureTextsize * 0.4);
			pluseTextsize = (int) (default_pressureTextsize * 0.37);

			itemTextsize = (int) (Ratio_W * 30);

		} else {
			whoBarIntVer[1] = (whoPOS[3] - whoPOS[1] - whoWH[1] * 6) / 7;
			whoBarIntVer[0] = (whoPOS[2] - whoPOS[0] - whoWH[0]) / 2;

			pressureTextSize = (int) (default_pressureTextsize * 0.32);
			pluseTextsize = (int) (default_pressureTextsize * 0.29);

			itemTextsize = (int) (Ratio_W * 30);
		}

	}

	/**
	 * Must follow POSInit, because the digit, item and small text sizes and text_Scale come from
	 * it. Item text is right-aligned, so label and temperature x positions are right edges; date
	 * and time are centred, and unit and card text are right-aligned.
	 */
	@Override
	public void paintInit(Typeface digtal_font) {

		paintLCD.setColor(Color.argb(255, 255, 255, 255));
		paintLCD.setTypeface(digtal_font);
		paintLCD.setTextSize(pressureTextSize);
		paintLCD.setAntiAlias(true);

		paintLCD_S.setColor(Color.argb(255, 255, 255, 255));
		paintLCD_S.setTypeface(digtal_font);
		paintLCD_S.setTextSize(pluseTextsize);
		paintLCD_S.setAntiAlias(true);

		paintBG1.setColor(Color.argb(255, 202, 227, 185));
		paintBG1.setAntiAlias(true);

		paintBG2.setColor(Color.argb(125, 239, 247, 231));
		paintBG2.setAntiAlias(true);

		paintItem.setTypeface(Typeface.DEFAULT_BOLD);
		paintItem.setTextAlign(Paint.Align.RIGHT);
		paintItem.setTextSize(itemTextsize);
		paintItem.setAntiAlias(true);

		paint.setColor(Color.BLACK);
		paint.setTextSize(23 * text_Scale);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);

		paintUnit.setColor(Color.BLACK);
		paintUnit.setTextSize(23 * text_Scale);
		paintUnit.setAntiAlias(true);
		paintUnit.setTextAlign(Paint.Align.RIGHT);

		// The bar level is computed once, here, from the current readings; doDraw never recomputes
		// it, so new readings need another paintInit call to change the bars.
		whoLevel = whoLeavel();

	}

	/**
	 * Renders one frame from ProductRef and the static layout; drawCount advances once per call
	 * and sets the phase of the blinking and pulsing.
	 */
	@Override
	public void doDraw(Canvas canvas, boolean need_reflash) {

		// Horizontal strip of thickness line[1] at y resultBg2[1], spanning x from resultBg1[0] to
		// resultBg2[0].
		canvas.drawRect(resultBg1[0], resultBg2[1], resultBg2[0], resultBg2[1]
				+ line[1], paintBG2);

		// need_reflash picks the divider's direction. False gives a vertical strip at x line[0]
		// between the two background y values; true gives a horizontal strip at y line[0] between
		// their x values.
		if (need_reflash == false) {
			canvas.drawRect(line[0], resultBg1[1], line[0] + line[1],
					resultBg2[1], paintBG2);
		} else {
			canvas.drawRect(resultBg1[0], line[0], resultBg2[0], line[0]
					+ line[1], paintBG2);
		}

		// Temperature appears only when present and above zero. With Scale true it is converted
		// with KpFunc.TempF2C and suffixed ℃; otherwise the Fahrenheit value is shown with ℉,
		// padded to three characters.
		if (ProductRef.haveTemp && ProductRef.temperatureF > 0) {
			if (ProductRef.Scale) {
				canvas.drawText(
						String.format("%3d", KpFunc.TempF2C(ProductRef.temperatureF)) + "℃",
						tempPOS[0], tempPOS[1], paintItem);
			} else {
				canvas.drawText(String.format("%3d", ProductRef.temperatureF)
						+ "℉", tempPOS[0], tempPOS[1], paintItem);
			}
		} else {
			// Drawing an empty string leaves the temperature area blank.
			canvas.drawText("", tempPOS[0], tempPOS[1], paintItem);
		}



		// Digits are shown only when all three readings are positive and the product is KP, either
		// through select_type matching the KP ordinal in PID or through KwRef's current product;
		// otherwise placeholders are drawn.
		if (ProductRef.Systolic > 0
				&& ProductRef.Diastolic > 0
				&& ProductRef.Pulse > 0
				&& (ProductRef.select_type == PID.KP.ordinal() || KwRef
						.getCurProduct() == KwRef.PRODUCT.KP)) {
			if (ProductRef.is_mmHg) {
				canvas.drawText(
						String.format("%3d", ProductRef.Systolic),
						sysDigtalPOS[0], sysDigtalPOS[1], paintLCD);

				canvas.drawText(
						String.format("%3d", ProductRef.Diastolic),
						diaDigtalPOS[0], diaDigtalPOS[1], paintLCD);
			} else {

				// kPa is the mmHg value divided by 7.5 and shown with one decimal, so a systolic
				// of 120 gives 16.0.
				canvas.drawText(
						String.format("%4.1f",
								(float) (ProductRef.Systolic / 7.5)),
						sysDigtalPOS[0], sysDigtalPOS[1], paintLCD);

				canvas.drawText(
						String.format("%4.1f",
								(float) (ProductRef.Diastolic / 7.5)),
						diaDigtalPOS[0], diaDigtalPOS[1], paintLCD);
			}
			canvas.drawText(String.format("%3d", ProductRef.Pulse),
					pluseDigtalPOS[0], pluseDigtalPOS[1], paintLCD_S);

		} else if ((ProductRef.isReadNFCV || ProductRef.isReadISODEP)
				&& (drawCount % 4) < 2) {
			// while reading a card the placeholders blink, hidden on this frame
		} else {
			// Placeholders match each unit's format: three dashes for mmHg and --.- for kPa.
			// During a card read they appear only on frames where drawCount % 4 is 2 or 3, so they
			// blink two frames on and two off.
			if (ProductRef.is_mmHg) {
				canvas.drawText(
						"---",
						sysDigtalPOS[0], sysDigtalPOS[1], paintLCD);

				canvas.drawText(
						"---",
						diaDigtalPOS[0], diaDigtalPOS[1], paintLCD);
			} else {

				canvas.drawText(
						"--.-",
						sysDigtalPOS[0], sysDigtalPOS[1], paintLCD);

				canvas.drawText(
						"--.-",
						diaDigtalPOS[0], diaDigtalPOS[1], paintLCD);
			}
			canvas.drawText("---",
					pluseDigtalPOS[0], pluseDigtalPOS[1], paintLCD_S);
		}


		// Date and time are drawn only as a pair; if either is null, neither appears.
		if (ProductRef.resultDate != null && ProductRef.resultTime != null) {
			canvas.drawText(ProductRef.resultDate, datePOS[0], datePOS[1], paint);
			canvas.drawText(ProductRef.resultTime, timePOS[0], timePOS[1], paint);
		}

		// The heart icon is drawn on every frame, scaled to the width and height held in
		// heartPOS[2] and heartPOS[3].
		canvas.drawBitmap(
				AsyncBitmapLoader.loadZoomDrawable(context,
						R.drawable.view_heart, heartPOS[2], heartPOS[3]),
				heartPOS[0], heartPOS[1], paint);


		if (ProductRef.IPD) {
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,
					R.drawable.view_list_ipd, ipdPOS[2], ipdPOS[3]), ipdPOS[0],
					ipdPOS[1], paint);
		}

		// The column background uses paint, which is black, with whoPOS read as left, top, right
		// and bottom.
		canvas.drawRect(whoPOS[0], whoPOS[1], whoPOS[2], whoPOS[3], paint);

		for (int i = 0; i < 6; i++) {
			if (who_bar[whoLevel][i] != R.drawable.who_gray) {
				// coloured bars pulse in alpha over a 10-frame cycle
				if (drawCount % 10 < 6) {
					// With d = drawCount % 10 the alpha runs 55, 95, 135, 175, 215, 255 for d 0 to
					// 5, then the else branch gives 215, 175, 135, 95 for d 6 to 9, so the fade
					// rises and falls.
					paintWho.setAlpha(drawCount % 10 * 40 + 55);
				} else {
					paintWho.setAlpha(255 - 40 * (drawCount % 10 - 5));
				}
			} else {
				// Gray bars stay fully opaque.
				paintWho.setAlpha(255);
			}

			// Bar i sits at whoPOS[1] plus i bar heights plus i + 1 gaps; in the 8-pixel example
			// above, bar 2 starts at 172 + 160 + 24 = 356.
			canvas.drawBitmap(
					AsyncBitmapLoader.loadZoomDrawable(context,
							who_bar[whoLevel][i], whoWH[0], whoWH[1]),
					whoPOS[0] + whoBarIntVer[0], whoPOS[1] + whoWH[1] * i
							+ whoBarIntVer[1] * (i + 1), paintWho);
		}

		// Both unit captions follow is_mmHg, the same flag that chose the digit format above.
		if (ProductRef.is_mmHg) {
			canvas.drawText("mmHg", sysUnitPOS[0], sysUnitPOS[1], paintUnit);
			canvas.drawText("mmHg", diaUnitPOS[0], diaUnitPOS[1], paintUnit);
		} else {
			canvas.drawText("kPa", sysUnitPOS[0], sysUnitPOS[1], paintUnit);
			canvas.drawText("kPa", diaUnitPOS[0], diaUnitPOS[1], paintUnit);
		}
		canvas.drawText(context.getString(R.string.label_sys), sysLebelPOS[0],
				sysLebelPOS[1], paintItem);
		canvas.drawText(context.getString(R.string.label_dia), diaLebelPOS[0],
				diaLebelPOS[1], paintItem);
		canvas.drawText(context.getString(R.string.label_pulse),
				pluseLebelPOS[0], pluseLebelPOS[1], paintItem);

		// Bit 0x04 of INFO shows the SMS icon and bit 0x02 the email icon; each bit is tested on
		// its own, so both icons, either one or none may appear.
		if ((ProductRef.INFO & 0x04) == 0x04) {
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,
					R.drawable.view_list_sms, smsIconPOS[2], smsIconPOS[3]),
					smsIconPOS[0], smsIconPOS[1], paint);
		}

		if ((ProductRef.INFO & 0x02) == 0x02) {
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context,
					R.drawable.view_list_email, emailIconPOS[2],
					emailIconPOS[3]), emailIconPOS[0], emailIconPOS[1], paint);
		}
		
		if(ProductRef.isCardMode)
		{
			// Card ID and name are joined by three spaces and right-aligned at cardIDPOS with the
			// unit paint.
			canvas.drawText(ProductRef.CardID+"   "+ProductRef.CardName, cardIDPOS[0], cardIDPOS[1], paintUnit);
		}

		// Incremented last, so every check in this frame sees the same count.
		drawCount++;

	}

	/**
	 * Maps each reading to a level from 1 to 6 and returns the higher of the two. For systolic,
	 * 180 or more gives 6, 140 to 179 gives 3 + (S - 120) / 20 (4 or 5), 120 to 139 gives 1 + (S -
	 * 110) / 10 (2 or 3), and anything lower, zero included, gives 1. For 135/95, systolic gives 3
	 * and diastolic gives 3 + 15 / 10 = 4, so the level is 4.
	 */
	private static int whoLeavel() {
		int level = 0;
		int sys_lv = 0;
		int dia_lv = 0;

		if (ProductRef.Systolic >= 180) {
			sys_lv = 6;
		} else if (ProductRef.Systolic >= 140) {
			sys_lv = 3 + (ProductRef.Systolic - 120) / 20;
		} else if (ProductRef.Systolic > 119) {
			sys_lv = 1 + (ProductRef.Systolic - 110) / 10;
		} else {
			sys_lv = 1;
		}

		// Diastolic follows the same pattern: 110 or more gives 6, 90 to 109 gives 4 or 5, 80 to
		// 89 gives 1 + (D - 75) / 5 (2 or 3), and lower values give 1.
		if (ProductRef.Diastolic >= 110) {
			dia_lv = 6;
		} else if (ProductRef.Diastolic >= 90) {
			dia_lv = 3 + (ProductRef.Diastolic - 80) / 10;
		} else if (ProductRef.Diastolic > 79) {
			dia_lv = 1 + (ProductRef.Diastolic - 75) / 5;
		} else {
			dia_lv = 1;
		}

		level = sys_lv > dia_lv ? sys_lv : dia_lv;

		return level;
	}

}
