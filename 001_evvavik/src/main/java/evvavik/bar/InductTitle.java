/*
 * Paints a title banner on a Canvas: ProductRef.modelName near the center, a fixed title and
 * tagline at the top left, and a right-aligned version label only when ProductRef.isLiteVersion is
 * true. POSInit must run first to scale the base-layout tables for screenSize and the ratios, then
 * paintInit applies the scaled text sizes, then doDraw uses both.
 */
package evvavik.bar;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.ProductRef;

public class InductTitle 
{
	private static final int EVVAVIK_TEXT_SIZE = 82;
	private static final int SUB_EVVAVIK_TEXT_SIZE = 19;
	private static final int PRODUCT_TEXT_SIZE = 26;
	/**
	 * Vertical gap from the title baseline to the tagline baseline, scaled by mRatioH; a ratio of
	 * 2 gives 44.
	 */
	private static final int SUB_TITLE_OFFSET_POS = 22;
	// 依螢幕(WVGA 與 HVGA)來訂不同的圖座標 及產品定位座標
	private static final int[][] titlePos = new int[][]{{47,115}, {49,110}};
	private static final int[][] centerPos = new int[][]{{240, 400}, {534, 240}};
	/**
	 * Anchor for the right end of the version text, since paintVersion aligns RIGHT.
	 */
	private static final int[][] versionPos = new int[][]{{470, 790}, {790, 470}};
	/**
	 * One value per screenSize (240 or 160), scaled by mRatioW and used as the product name's x
	 * instead of centerPOS[0].
	 */
	private static final int[] selectTitlePos = new int[]{240, 160};
	private static int[] titlePOS=new int[2];
	private static int[] centerPOS=new int[2];
	private static int[] versionPOS=new int[2];
	public	static int[] hospitalPOS=new int[4];
	public	static int[] walgreensPOS=new int[4];
	public	static int[] walgreensLogoPOS=new int[4];
	
	public static Paint paintProductName = new Paint();
	public static Paint paintTitel = new Paint();
	public static Paint paintSubTitel = new Paint();
	public static Paint paintVersion = new Paint();
	public static Paint paintIcon = new Paint();
	
	private static int evvavikTextSize;
	private static int subEvvavikTextSize;
	private static int productTextSize;
	private static int subTitleOffset;
	private static final int VERSION_TEXT_SIZE = 18;
	private static int versionTextSize;
	private static int selectTitlePOS;

	public static void POSInit(int screenSize, float mRatioW, float mRatioH) {
		centerPOS[0] = (int)(centerPos[screenSize][0]*mRatioW);
		centerPOS[1] = (int)((centerPos[screenSize][1])*mRatioH);
		titlePOS[0]=(int)(titlePos[screenSize][0]*mRatioW);
		titlePOS[1]=(int)(titlePos[screenSize][1]*mRatioH);
		versionPOS[0] = (int)(versionPos[screenSize][0]*mRatioW);
		versionPOS[1] = (int)(versionPos[screenSize][1]*mRatioH);
		selectTitlePOS = (int)(selectTitlePos[screenSize]*mRatioW);
		subTitleOffset = (int)(SUB_TITLE_OFFSET_POS*mRatioH);
		versionTextSize = (int)(VERSION_TEXT_SIZE*mRatioW);
		evvavikTextSize = (int)(EVVAVIK_TEXT_SIZE*mRatioW);
		subEvvavikTextSize = (int)(SUB_EVVAVIK_TEXT_SIZE*mRatioW);
		productTextSize = (int)(PRODUCT_TEXT_SIZE*mRatioW);
		for(int i = 0; i < 2; i ++) {
			hospitalPOS[i*2] = (int)(APP.hospitalPOS[screenSize][i*2]*mRatioW);
			hospitalPOS[i*2+1] = (int)(APP.hospitalPOS[screenSize][i*2+1]*mRatioH);
			
			//walgreen的字位置
			walgreensPOS[i*2] = (int)(APP.walgreensPOS[screenSize][i*2]*mRatioW);
			walgreensPOS[i*2+1] = (int)(APP.walgreensPOS[screenSize][i*2+1]*mRatioH);
			//walgreen的圖位置
			walgreensLogoPOS[i*2] = (int)(APP.walgreensLogoPOS[screenSize][i*2]*mRatioW);
			walgreensLogoPOS[i*2+1] = (int)(APP.walgreensLogoPOS[screenSize][i*2+1]*mRatioH);
		}
	}
	
	public static void paintInit(Typeface typeFace)
	{
		paintTitel.setColor(Color.argb(255, 7, 165, 79));
		paintTitel.setTypeface(typeFace);
		paintTitel.setAntiAlias(true);
		// Shadow of radius 1, offset 2 pixels right and down, in translucent dark green.
		paintTitel.setShadowLayer(1, 2, 2, Color.argb(100, 0,56,23));
		paintTitel.setTextAlign(Paint.Align.LEFT);
		
		paintSubTitel.setColor(Color.argb(200, 134, 196, 203));
		paintSubTitel.setAntiAlias(true);
		paintSubTitel.setTextAlign(Paint.Align.LEFT);
		paintSubTitel.setTypeface(Typeface.DEFAULT_BOLD);
		paintSubTitel.setTextSkewX(-0.1f);
				
		paintProductName.setTextAlign(Paint.Align.CENTER); 
		paintProductName.setAntiAlias(true);

		paintVersion.setColor(Color.argb(80, 31, 138, 154));
		paintVersion.setAntiAlias(true);
		paintVersion.setTextSize(versionTextSize);
		paintVersion.setTextAlign(Paint.Align.RIGHT);
		
		// Sizes come from POSInit; before it runs they are 0.
		paintTitel.setTextSize(evvavikTextSize);
		paintSubTitel.setTextSize(subEvvavikTextSize);
		paintProductName.setTextSize(productTextSize);
	}

	public static void doDraw(Activity act, Canvas canvas)
	{		
		// With screenSize 0 and mRatioH 1, the name's y is 400 × 9 / 5 = 720.
		canvas.drawText(ProductRef.modelName, selectTitlePOS, centerPOS[1]*9/5, paintProductName);	
		canvas.drawText("@", titlePOS[0], titlePOS[1], paintTitel);
		canvas.drawText("We Care ALL YOU CARE", titlePOS[0], titlePOS[1]+subTitleOffset, paintSubTitel);
		
		if(ProductRef.isLiteVersion)
		{
			canvas.drawText("OU-8001AN", versionPOS[0], versionPOS[1], paintVersion);
		}
	}
}
