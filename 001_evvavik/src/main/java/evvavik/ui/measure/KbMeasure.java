/*
 * Renders the weight-scale measuring screen: a weight dial whose scale labels slide with the
 * tenths digit, the weight text, and a BMI readout with a dial and needle. POSInit scales the
 * per-device layout tables and derives the text size. paintInit then builds the paints from that
 * size, and doDraw reads shared values from ProductRef each frame. Offsets in every table except
 * POS are relative to the POS origin, which is added at draw time. A tap on the user/warning icon
 * area while there is no reading switches the screen to user selection.
 */
package evvavik.ui.measure;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.evvavik.dev.R;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;

public class KbMeasure extends MeasurePage{
	

	// x, y, width, height
	private final static int[][] POS = {	{  0, 172, 480, 542 },
											{ 90, 72, 620, 408 }};

	private final static int [][] WAVE_POS = 	{	{ 56,  63, 368, 185 },   //{ left, top, width, height }
													{103,  10, 414, 208 }};

	private final static int [][] SCALE_MARK_POS = 	{	{ 240,  162 }, // { centerX, centerY}
														{ 310,  123 }};
	
	private final static int [][] BMI_BASE_POS =	{	{ 10, 303, 460, 232 }, // { left, top, width, height }
														{126, 213, 368, 185 }};
	
	private final static int [][] BMI_INDICATOR_POS =	{	{ 365, 520, 30, 30 }, // { left, top, width, height }
															{ 406, 382, 30, 30 }};
	
	private final static int [][] IC_BMI_POS = 	{	{ 194, 476, 92, 73 }, // { left, top, width, height }
													{ 275, 353, 70, 56 }};
	
	private final static int [][] IC_USER_POS =	{	{ 177, 410, 60, 70 }, // { left, top, width, height }
													{ 247, 290, 60, 70 }};
	
	private final static int [][] IC_WARNING_POS =	{	{ 243, 410, 76, 70 }, // { left, top, width, height }
														{ 313, 290, 76, 70 }};
	
	private final static int [][] WEIGHT_POS =	{	{ 240, 135 }, // { centerX, y }
													{ 310,  95 }};
	
	private final static int [][] BMI_POS =	{	{ 240, 476 }, // { centerX, y }
												{ 310, 353 }};
	
	/**
	 * Base text size set in POSInit from the height argument. The scale-mark and BMI paints use
	 * fractions of it, so paintInit must run after POSInit.
	 */
	private static int digtalTextSize;

	/**
	 * Indexed by the tenths digit of the weight, 0 to 9. The list is reversed, so digit 0 picks
	 * w10 and digit 9 picks w1.
	 */
	private static int [] weightTable = {R.drawable.w10, R.drawable.w9, R.drawable.w8, R.drawable.w7, R.drawable.w6,R.drawable.w5, R.drawable.w4, R.drawable.w3, R.drawable.w2, R.drawable.w1};

	// POS
	int [] pos = new int [4];
	int [] wavPos = new int [4];
	int [] scaleMarkPos = new int [2];
	int [] bmiBasePos = new int [4];
	int [] bmiIndicatorPos = new int [4];
	int [] icBmiPos = new int [4];
	int [] icUserPos = new int [4];
	int [] icWarningPos = new int [4];
	int [] weightPos = new int [2];
	int [] bmiPos = new int [2];

	// Paint
	Paint paint = new Paint();
	TextPaint scaleMarkTextPaint = new TextPaint();
	TextPaint weightTextPaint = new TextPaint();
	TextPaint bmiTextPaint = new TextPaint();

	private Rect heightInvalidateRect;
	
	public KbMeasure(Context context) {
		super(context);
	}
	
	@Override
	public void POSInit(int device_type, float rateX, float rateY, int height, int width){
		
		pos = scalePos(POS, device_type, rateX, rateY);
		wavPos = scalePos(WAVE_POS, device_type, rateX, rateY);
		bmiBasePos = scalePos(BMI_BASE_POS, device_type, rateX, rateY);
		icBmiPos = scalePos(IC_BMI_POS, device_type, rateX, rateY);
		
		scaleMarkPos = scalePos(SCALE_MARK_POS, device_type, rateX, rateY);
		
		weightPos = scalePos(WEIGHT_POS, device_type, rateX, rateY);
		bmiPos = scalePos(BMI_POS, device_type, rateX, rateY);
		
		bmiIndicatorPos = scalePos(BMI_INDICATOR_POS, device_type, rateX, rateY);
		icUserPos = scalePos(IC_USER_POS, device_type, rateX, rateY);
		icWarningPos = scalePos(IC_WARNING_POS, device_type, rateX, rateY);
		
		// Device 0 uses 12.5% of height and the other device 10%. For height 800 that gives 100
		// and 80.
		if(device_type==0){
			digtalTextSize = (int) (0.125*height);
		}else{
			digtalTextSize = (int) (0.10*height);
		}
		
		// Hit area for onTouchEvent, from the user icon's top-left corner to the warning icon's
		// bottom-right corner, both shifted by the POS origin.
		heightInvalidateRect = new Rect(pos[0] + icUserPos[0], pos[1] + icUserPos[1], pos[0] + icWarningPos[0]+ icWarningPos[2], pos[1] + icWarningPos[1]+ icWarningPos[3]);
	}
	
	public void paintInit(Typeface typeface){
		
		paint.setAntiAlias(true);

		scaleMarkTextPaint.setColor(Color.BLUE);
		scaleMarkTextPaint.setStrokeWidth(3);
		scaleMarkTextPaint.setAntiAlias(true);
		// With digtalTextSize 100, the scale labels are 40 and the BMI text set below is 80.
		scaleMarkTextPaint.setTextSize((float)(0.4*digtalTextSize));
		scaleMarkTextPaint.setTextAlign(Paint.Align.CENTER);
		
		weightTextPaint.setTextSize(digtalTextSize);
		weightTextPaint.setColor(Color.RED);
		weightTextPaint.setAntiAlias(true);
		weightTextPaint.setTextAlign(Paint.Align.CENTER);
		
		bmiTextPaint.setTextSize((float) (0.8 * digtalTextSize));
		bmiTextPaint.setAntiAlias(true);
		bmiTextPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	@Override	
	public void  doDraw(Activity activity, Canvas canvas){
		
		int w, b;
		
		// On the live measure screen the current reading and its BMI are shown; on any other
		// screen the stored weight and BMI result are used. Both values are in tenths, so a weight
		// of 653 prints as 65.3 with the selected unit.
		if(SCREEN_TYPE.MEASURE.ordinal()==ProductRef.screen_type)
		{
			w = ProductRef.getWeight(ProductRef.value_pressure);
			b = ProductRef.value_pressureBmi;
		}
		else
		{
			w = ProductRef.getWeight(ProductRef.SayWeight);
			b = ProductRef.value_pressureBmi_result;
		}
        //画体重秤波
	    drawWave(activity, canvas, w);
		//画体重值				
	    canvas.drawText(String.format("%.1f %s", w/10f, ProductRef.WeiUnit[ProductRef.iWeiUnitShow]), pos[0] + weightPos[0], pos[1] + weightPos[1], weightTextPaint);
		
		// A BMI of -1 means there is no value, so the user and warning icons replace the number.
		// Otherwise a value of 235 prints as "23.5".
		if(b == -1){
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawableByCatch(activity, R.drawable.title_user, icUserPos[2], icUserPos[3]), pos[0] + icUserPos[0], pos[1] + icUserPos[1], paint);
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawableByCatch(activity, R.drawable.warning, icWarningPos[2], icWarningPos[3]), pos[0] + icWarningPos[0], pos[1] + icWarningPos[1], paint);
		}else{
			canvas.drawText(String.format("%.1f",b / 10f), pos[0] + bmiPos[0], pos[1] + bmiPos[1], bmiTextPaint);
		}
		
		//画BMI刻度盘 view_bmi_base
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(activity, R.drawable.view_bmi_base, bmiBasePos[2], bmiBasePos[3]), pos[0] + bmiBasePos[0], pos[1] + bmiBasePos[1], paint);
		//画BMI区间小图 view_bmi 
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawableByCatch(activity, R.drawable.view_bmi, icBmiPos[2], icBmiPos[3]), pos[0] + icBmiPos[0], pos[1] + icBmiPos[1], paint);

		//画BMI指针 view_bmi_indi
		if(b != -1){
			// The needle maps values 120 to 360 onto a half-turn. For example, b=240 gives
			// (240-120)/240=0.5 and a -90 degree turn about the dial's bottom centre. Values
			// outside the range are held at 0.05 or 0.95, so the needle stays just inside the
			// ends.
			b -= 120;
			float temp = (b) / 240.0f;
			if(temp <= 0)
				temp = 0.05f;
			if(temp >= 1)
				temp = 0.95f;
			canvas.rotate(-((1f - temp) * 180), pos[0] + bmiBasePos[0] + bmiBasePos[2] / 2, pos[1] + bmiBasePos[1] + bmiBasePos[3]);
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawableByCatch(activity, R.drawable.view_bmi_indi, bmiIndicatorPos[2], bmiIndicatorPos[3]), pos[0] + bmiIndicatorPos[0], pos[1] + bmiIndicatorPos[1], paint);	
		}
		
	}
	
	/**
	 * Weight w is in tenths and must not be negative, because its last digit indexes weightTable.
	 */
	public void drawWave(Activity activity, Canvas canvas, int w){
		
		int wei = w % 10;
		int weiInt = w / 10;
		//画体重波					
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(activity, weightTable[wei], wavPos[2], wavPos[3]), pos[0] + wavPos[0], pos[1] + wavPos[1], paint);
			
		//画体重刻度盘
		int left = wavPos[2] / 21;
		// Each tenth shifts the labels by left pixels. For w=653 and a width of 368, left is 17,
		// so "65" sits 51 px left of centre and "66" sits 119 px right of it. "66" is drawn only
		// when the tenths digit is non-zero, and both labels are drawn before the pointer so it
		// covers them.
		canvas.drawText(String.valueOf(weiInt), pos[0] + scaleMarkPos[0] - wei * left, pos[1] + scaleMarkPos[1], scaleMarkTextPaint);
		
		if(wei > 0){
			canvas.drawText(String.valueOf(weiInt + 1), pos[0] + scaleMarkPos[0] + (10 - wei) * left, pos[1] + scaleMarkPos[1], scaleMarkTextPaint);
		}
		
		//画体重刻度盘的指针
		canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(activity, R.drawable.view_weight_indi, wavPos[2], wavPos[3]), pos[0] + wavPos[0], pos[1] + wavPos[1], paint);
	}
	
	/**
	 * Requires POSInit to have run, since heightInvalidateRect is created there.
	 */
	public void onTouchEvent(MotionEvent event){
		
		int x =((int)event.getX());
		int y =((int)event.getY());
				
		if(heightInvalidateRect.contains(x, y)){
			// Switches only on the measure screen with a zero reading and no BMI value.
			if(SCREEN_TYPE.MEASURE.ordinal()==ProductRef.screen_type&&ProductRef.value_pressure==0&&ProductRef.value_pressureBmi==-1){
				ProductRef.screen_type=SCREEN_TYPE.USERID.ordinal();
			}
		}	
	}
}
