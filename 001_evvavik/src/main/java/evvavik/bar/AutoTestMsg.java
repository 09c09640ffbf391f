/*
 * Paints an automatic-test result screen on a Canvas from the shared ProductRef.AutoTestStatus
 * string. POSInit must run first: it picks a row of each base layout table by screenSize (0 or 1)
 * and scales coordinates and text sizes by the width and height ratios. paintInit then sizes the
 * paints from those scaled values; called earlier, text sizes would be 0, the default of the
 * static ints. doDraw and modBtnRcct read the same scaled positions.
 */
package evvavik.bar;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.evvavik.dev.R;

import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;

public class AutoTestMsg
{
	/**
	 * Base text size, scaled by mRatioW into evvavikTextSize; PASS and FAIL text use 1.6 times
	 * that.
	 */
	private static final int EVVAVIK_TEXT_SIZE = 82;
	
	private static int evvavikTextSize;
	// 依螢幕(WVGA 與 HVGA)來訂不同的圖座標 及產品定位座標
	private static final int[][] titlePos = new int[][]{{47,115}, {49,110}};
	/**
	 * Each table has one row per screenSize value, holding x then y in base-layout pixels.
	 */
	private static final int[][] centerPos = new int[][]{{240, 300}, {400, 240}};
	private static final int[][] passPos = new int[][]{{240, 250}, {400, 130}};
	private static final int[][] msgPos = new int[][]{{240, 330}, {400, 200}};
	/**
	 * resultBg1 is the top-left and resultBg2 the bottom-right corner of the result background;
	 * with screenSize 0 and both ratios 1.5 the rectangle spans (0,258) to (720,1077).
	 */
	private static final int[][] resultBg1_default = new int[][]{{0, 172}, {88, 72}};	
	private static final int[][] resultBg2_default = new int[][]{{480, 718}, {710, 480}};
	/**
	 * Entries are x, y, width, height; POSInit copies them into walgreensLogoPOS, which sizes the
	 * button bitmap in doDraw and bounds modeRcct.
	 */
	private static final int[][] NextSTEP = new int[][]{{130,640,220,68}, {290,400,220,68}};
		
	private static int[] centerPOS=new int[2];
	private static int[] passPOS=new int[2];
	private static int[] msgPOS=new int[2];
	private static int[] titlePOS=new int[2];
	public	static int[] hospitalPOS=new int[4];
	public	static int[] walgreensPOS=new int[4];
	public	static int[] walgreensLogoPOS=new int[4];
	private static int[] resultBg1 = new int[2];
	private static int[] resultBg2 = new int[2];
	
	public static Paint paintProductName = new Paint();
	public static Paint paintPASS = new Paint();
	public static Paint paintPASSBG = new Paint();
	public static Paint paintFAIL = new Paint();
	public static Paint paintFAILBG = new Paint();
	
	public static Paint paintSubTitel = new Paint();
	public static Paint paintVersion = new Paint();
	public static Paint paintIcon = new Paint();
	
	private static final int VERSION_TEXT_SIZE = 18;
	private static int versionTextSize;
	/**
	 * Null until modBtnRcct runs.
	 */
	static Rect modeRcct ;
	
	public static void POSInit(int screenSize, float mRatioW, float mRatioH) {
		resultBg1[0] = (int)(resultBg1_default[screenSize][0]*mRatioW);
		resultBg1[1] = (int)(resultBg1_default[screenSize][1]*mRatioH);
		resultBg2[0] = (int)(resultBg2_default[screenSize][0]*mRatioW);
		resultBg2[1] = (int)(resultBg2_default[screenSize][1]*mRatioH);
		
		centerPOS[0] = (int)(centerPos[screenSize][0]*mRatioW);
		centerPOS[1] = (int)((centerPos[screenSize][1])*mRatioH);
		passPOS[0] = (int)(passPos[screenSize][0]*mRatioW);
		passPOS[1] = (int)((passPos[screenSize][1])*mRatioH);
		msgPOS[0] = (int)(msgPos[screenSize][0]*mRatioW);
		msgPOS[1] = (int)(msgPos[screenSize][1]*mRatioH);
		
		titlePOS[0]=(int)(titlePos[screenSize][0]*mRatioW);
		titlePOS[1]=(int)(titlePos[screenSize][1]*mRatioH);
		// The cast truncates: with mRatioW 0.75, 18 × 0.75 = 13.5 becomes 13.
		versionTextSize = (int)(VERSION_TEXT_SIZE*mRatioW);
		evvavikTextSize = (int)(EVVAVIK_TEXT_SIZE*mRatioW);
		// Copies two pairs into indices 0 to 3, even entries scaled by width and odd by height;
		// for NextSTEP the second pair is width and height, so screenSize 1 with ratios 2.0 and
		// 1.5 gives walgreensLogoPOS {580, 600, 440, 102}.
		for(int i = 0; i < 2; i ++) {
			hospitalPOS[i*2] = (int)(APP.hospitalPOS[screenSize][i*2]*mRatioW);
			hospitalPOS[i*2+1] = (int)(APP.hospitalPOS[screenSize][i*2+1]*mRatioH);
			
			//walgreen的字位置
			walgreensPOS[i*2] = (int)(APP.walgreensPOS[screenSize][i*2]*mRatioW);
			walgreensPOS[i*2+1] = (int)(APP.walgreensPOS[screenSize][i*2+1]*mRatioH);
			//下一步按鈕的圖位置
			walgreensLogoPOS[i*2] = (int)(NextSTEP[screenSize][i*2]*mRatioW);
			walgreensLogoPOS[i*2+1] = (int)(NextSTEP[screenSize][i*2+1]*mRatioH);
		}
	}
	
	public static void paintInit(Typeface typeFace)
	{
		// for pass 
		paintPASS.setColor(Color.argb(255, 0, 204, 0)); 
		paintPASS.setTypeface(Typeface.DEFAULT_BOLD);
		// With evvavikTextSize 82 the PASS text is 131.2.
		paintPASS.setTextSize((float)(evvavikTextSize*1.6));
		paintPASS.setAntiAlias(true);
		paintPASS.setTextAlign(Paint.Align.CENTER);	
		
		// Background paints only need a color because they are used only for drawRect.
		paintPASSBG.setColor(Color.argb(255, 153, 255, 153)); 
		
		// for Fail
		paintFAIL.setColor(Color.argb(255, 255, 0, 0)); 
		paintFAIL.setTypeface(Typeface.DEFAULT_BOLD);
		paintFAIL.setTextSize((float)(evvavikTextSize*1.6));
		paintFAIL.setAntiAlias(true);
		paintFAIL.setTextAlign(Paint.Align.CENTER);	
		
		paintFAILBG.setColor(Color.argb(255, 255, 153, 153)); 
				
		paintProductName.setTextAlign(Paint.Align.CENTER); 
		paintProductName.setAntiAlias(true);
		paintProductName.setColor(Color.DKGRAY);
		
		paintVersion.setColor(Color.GRAY);
		paintVersion.setAntiAlias(true);
		// Also used for the status message lines under PASS and FAIL.
		paintVersion.setTextSize((float)(versionTextSize*1.5));
		paintVersion.setTextAlign(Paint.Align.CENTER);
		
		paintProductName.setTextSize(evvavikTextSize);
	}

	public static void doDraw(Activity act, Canvas canvas)
	{
		// AutoTestStatus must be non-null since equals is called on it; only exact "PASS" or
		// "FAIL" pick a result screen, and any other string is drawn as-is.
		if(ProductRef.AutoTestStatus.equals("PASS")){
			canvas.drawRect(resultBg1[0],resultBg1[1],resultBg2[0],resultBg2[1],paintPASSBG);
			// Integer math multiplies before dividing, so a passPOS[1] of 250 draws at y 450.
			canvas.drawText(ProductRef.AutoTestStatus, passPOS[0], passPOS[1]*9/5, paintPASS);
			// The message and button are drawn only when ProductRef.connectbleDevice is null.
			if (ProductRef.connectbleDevice == null){
				canvas.drawText("測試完畢,請將 KD-2070 關機", msgPOS[0], msgPOS[1]*9/5, paintVersion);	
				// The bitmap is scaled to entries 2 and 3 and placed at entries 0 and 1, matching
				// the rectangle modBtnRcct builds.
				canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawableByCatch(act, R.drawable.box_ok, walgreensLogoPOS[2], walgreensLogoPOS[3]), walgreensLogoPOS[0], walgreensLogoPOS[1], paintIcon);
			}
		}else if(ProductRef.AutoTestStatus.equals("FAIL")){
			canvas.drawRect(resultBg1[0],resultBg1[1],resultBg2[0],resultBg2[1],paintFAILBG);
			canvas.drawText(ProductRef.AutoTestStatus, passPOS[0], passPOS[1]*9/5, paintFAIL);	
			if (ProductRef.connectbleDevice == null){
				canvas.drawText("測試失敗,請重試", msgPOS[0], msgPOS[1]*9/5, paintVersion);
				canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawableByCatch(act, R.drawable.box_ok, walgreensLogoPOS[2], walgreensLogoPOS[3]), walgreensLogoPOS[0], walgreensLogoPOS[1], paintIcon);
			}
		}else{			
			// Color and size are reset every frame before drawing the plain status.
			paintProductName.setColor(Color.DKGRAY);
			paintProductName.setTextSize(evvavikTextSize);
			canvas.drawText(ProductRef.AutoTestStatus, centerPOS[0], centerPOS[1]*9/5, paintProductName);	
		}
	}
	/**
	 * Converts x, y, width, height into left, top, right, bottom; it must run after POSInit or all
	 * edges are 0.
	 */
	public static void modBtnRcct() {
		modeRcct = new Rect(walgreensLogoPOS[0], walgreensLogoPOS[1],
				walgreensLogoPOS[0] + walgreensLogoPOS[2], walgreensLogoPOS[1] + walgreensLogoPOS[3]);
	}
	public static void onTouchEvent(Activity act, MotionEvent me)
	{
		final float x = me.getX();
		final float y = me.getY();
	}
}
