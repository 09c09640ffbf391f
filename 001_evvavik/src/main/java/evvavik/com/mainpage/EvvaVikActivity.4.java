package evvavik.com.mainpage;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evvavik.dev.R;
import java.util.ArrayList;

import evvavik.Brightness;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.TREND_TYPE;
import evvavik.bar.AutoTestMsg;
import evvavik.bar.InductTitle;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.frame.UiListFrame;
import evvavik.kd.KdRef;
import evvavik.ke.KeRef;
import evvavik.kg.KG_ACPC;
import evvavik.kg.KG_Code;
import evvavik.ki.KiRef;
import evvavik.kp.KP_Interface;
import evvavik.kp.KP_Who;
import evvavik.kw.KwRef;
import evvavik.kw.ProductSelectorPage;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.BLE_SET;
import evvavik.pub.FuncBtnHandler;
import evvavik.pub.KL_MAIN;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.pub.Privacy;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.delete.KbDelete;
import evvavik.ui.delete.KdDelete;
import evvavik.ui.delete.KdNfcBathDelete;
import evvavik.ui.delete.KeDelete;
import evvavik.ui.delete.KgDelete;
import evvavik.ui.delete.KiDelete;
import evvavik.ui.delete.KpDelete;
import evvavik.ui.delete.KwDelete;
import evvavik.ui.history.AvgHistory;
import evvavik.ui.history.DdcHistory;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KbFilterHistory;
import evvavik.ui.history.KbHistory;
import evvavik.ui.history.KdBbtFilterHistory;
import evvavik.ui.history.KdBbtHistory;
import evvavik.ui.history.KdFilterHistory;
import evvavik.ui.history.KdHistory;
import evvavik.ui.history.KdNfcBathFilterHistory;
import evvavik.ui.history.KdNfcBathHistory;
import evvavik.ui.history.KeFilterHistory;
import evvavik.ui.history.KeHistory;
import evvavik.ui.history.KgFilterHistory;
import evvavik.ui.history.KgHistory;
import evvavik.ui.history.KiFiltetHistory;
import evvavik.ui.history.KiHistory;
import evvavik.ui.history.KlHistory;
import evvavik.ui.history.KpFilterHistory;
import evvavik.ui.history.KpHistory;
import evvavik.ui.history.KwFilterHistory;
import evvavik.ui.history.KwHistory;
import evvavik.ui.history.MatHistoryDay;
import evvavik.ui.measure.KbMeasure;
import evvavik.ui.measure.KdDttMeasure;
import evvavik.ui.measure.KdMeasure;
import evvavik.ui.measure.KeMeasure;
import evvavik.ui.measure.KgMeasure;
import evvavik.ui.measure.KiMeasure;
import evvavik.ui.measure.KpMeasure;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.result.AvgResult;
import evvavik.ui.result.HospitalResult;
import evvavik.ui.result.KdBbtResult;
import evvavik.ui.result.KdNfcBathResult;
import evvavik.ui.result.KdResult;
import evvavik.ui.result.KeResult;
import evvavik.ui.result.KgResult;
import evvavik.ui.result.KiResult;
import evvavik.ui.result.KpResult;
import evvavik.ui.result.KsResult;
import evvavik.ui.result.ResultPage;
import evvavik.ui.save.FilterPgae;
import evvavik.ui.save.KdSave;
import evvavik.ui.save.KeSave;
import evvavik.ui.save.KgSave;
import evvavik.ui.save.KiSave;
import evvavik.ui.save.KpSave;
import evvavik.ui.save.KsSave;
import evvavik.ui.save.SavePage;
import evvavik.ui.save.hospitalSave;
import evvavik.ui.transfer.AllTransfer;
import evvavik.ui.transfer.CardMakerTransfer;
import evvavik.ui.transfer.KbTransfer;
import evvavik.ui.transfer.KdBbtTransfer;
import evvavik.ui.transfer.KdCbtTransfer;
import evvavik.ui.transfer.KdDttTransfer;
import evvavik.ui.transfer.KdNfcModeTransfer;
import evvavik.ui.transfer.KdNfcTransfer;
import evvavik.ui.transfer.KdTransfer;
import evvavik.ui.transfer.KeTransfer;
import evvavik.ui.transfer.KgTransfer;
import evvavik.ui.transfer.KiTransfer;
import evvavik.ui.transfer.KpDentistTransfer;
import evvavik.ui.transfer.KpKidenyTransfer;
import evvavik.ui.transfer.KpTransfer;
import evvavik.ui.transfer.TransferPage;
import evvavik.ui.trend.KbTrendWithMpa;
import evvavik.ui.trend.KdBbtTrendWithMpa;
import evvavik.ui.trend.KdCbtTrendWithMpa;
import evvavik.ui.trend.KdNfcBathTrendWithMpa;
import evvavik.ui.trend.KdRFCTrendWithMpa;
import evvavik.ui.trend.KdTrend;
import evvavik.ui.trend.KeTrend;
import evvavik.ui.trend.KgTrendWithMpa;
import evvavik.ui.trend.KiTrendWithMpa;
import evvavik.ui.trend.KpTrendWithMpa;
import evvavik.ui.trend.KwTrend;
import evvavik.ui.trend.TrendPage;

/**
 * One activity hosts every product screen; changContext tears down and rebuilds the views on each
 * switch.
 */
public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface {

    /**
     * Static, so code outside this activity can reach it; it holds the pager from the most recent
     * HISTORY_DAY build.
     */
    public static ViewPager historyVp;
    private Rect avgRcct;
    private Rect emailRcct;
    private Rect modeRcct;
    private Rect result_Bt1;
    private Rect result_Bt2;
    private Rect result_Bt3;
    private CheckBox selectAll;
    private boolean selectAllValue;
    private Rect smsRcct;
    private Rect stopRcct;

    int sleepCount = 0;
    Brightness bright = new Brightness(this);

    // page tables are indexed by PID ordinal
    private DeletePage deletePage = null;
    private final DeletePage[] Page_delete = {new KpDelete(this), new KdDelete(this), new KgDelete(this), null,
            new KiDelete(this), new KeDelete(this), null, new KbDelete(this), new KwDelete(this)};
    private SavePage savePage = null;
    private final SavePage[] Page_save = {new KpSave(this), new KdSave(this), new KgSave(this), null, new KiSave(this),
            new KeSave(this), null, new KsSave(this), null, new hospitalSave(this)};
    private TrendPage trendPage = null;
    private final TrendPage[] Page_trend = {new KpTrendWithMpa(), new KdTrend(), new KgTrendWithMpa(), null,
            new KiTrendWithMpa(), new KeTrend(), null, new KbTrendWithMpa(), new KwTrend()};
    private RegisterPage registerPage = null;
    private TransferPage transferPage = null;
    private final TransferPage[] Page_transfer = {new KpTransfer(), new KdTransfer(), new KgTransfer(), null,
            new KiTransfer(), new KeTransfer(), null, new KbTransfer(), new AllTransfer(), new CardMakerTransfer()};
    private MeasurePage measurePage = null;
    private final MeasurePage[] Page_measure = {new KpMeasure(this), new KdMeasure(this), new KgMeasure(this), null,
            new KiMeasure(this), new KeMeasure(this), null, new KbMeasure(this)};
    private ResultPage resultPage = null;
    private final ResultPage[] Page_result = {new KpResult(this), new KdResult(this), new KgResult(this), null,
            new KiResult(this), new KeResult(this), new KpResult(this), new KsResult(this), new KdResult(this),
            new HospitalResult(this)};
    private HistoryPage historyPage = null;
    private final HistoryPage[] Page_history = {new KpHistory(this), new KdHistory(this), new KgHistory(this), null,
            new KiHistory(this), new KeHistory(this), new KlHistory(this), new KbHistory(this), new KwHistory(this),
            new DdcHistory(this)};
    private final HistoryPage[] Page_Filter_history = {new KpFilterHistory(this), new KdFilterHistory(this),
            new KgFilterHistory(this), null, new KiFiltetHistory(this), new KeFilterHistory(this), new KlHistory(this),
            new KbFilterHistory(this), new KwFilterHistory(this)};
    private final int[] bmi_history_icon = {R.drawable.view_weight, R.drawable.view_bmi, R.drawable.view_fat,
            R.drawable.view_visfat, R.drawable.view_bone, R.drawable.view_water, R.drawable.view_muscle,
            R.drawable.view_bmr};
    private int background_id = 0;

    /**
     * Rebuilds the whole frame for screen type `type`, using ProductRef.select_type as the PID
     * ordinal. The function bars and several branches read ProductRef.screen_type instead of
     * `type`, so a caller passing a value other than screen_type gets a mixed layout. Returns
     * false, with ProductRef.refashScreen set, when a function bar, the main view or the bar view
     * throws; otherwise it returns true.
     */
    public boolean changContext(int type) {
        Log.d("changContext", "changContext: type = " + type);
        // The brightness is restored only when the count is exactly 30, and the count then starts
        // again at 0.
        if(sleepCount == 30) {
            bright.getScreenBrightness();
            bright.setBrightness(EvvaVikActivity.this, Brightness.brightness);
            sleepCount = 0;
        }
        // Automatic screen switching is turned off on every rebuild.
        ProductRef.autoSwitchScreen = false;

        // Configuration.orientation is 1 for portrait and 2 for landscape, so orientation becomes
        // 0 or 1 and can be used directly as an index.
        orientation = this.getResources().getConfiguration().orientation - 1;

        // The NFC bath result paging and button index are reset whenever the screen type changes.
        if ( ProductRef.pre_screen_type!=ProductRef.screen_type ) {
            KdNfcBathResult.resetPage();
            KdNfcBathResult.resetBtnIndex();
        }

        initTracker( this, PID.values()[ ProductRef.select_type ].toString(), SCREEN_TYPE.values()[ ProductRef.screen_type ].toString());
        switch ( PID.values()[ ProductRef.select_type ] ) {
            case KI:
                // The unit flag is read from a per-product preference key and defaults to true.
                // The labels below show true as ℃ and false as ℉; other PIDs keep the current
                // value.
                ProductRef.Scale = SharedPrefsUtil.getValue(this, "ki_unit", true);
                break;
            case KD:
                ProductRef.Scale = SharedPrefsUtil.getValue(this, "kdunit", true);
                break;
            case KE:
                ProductRef.Scale = SharedPrefsUtil.getValue(this, "keunit", true);
                break;
            default:
                break;
        }

        switch( SCREEN_TYPE.values()[ type ] ) {
            // MAIN has no break, so after its font init it also runs the shared background setup
            // in default.
            case MAIN:
                AutoTestMsg.paintInit(lcdFont);
            default:
                AsyncBitmapLoader.clearBuffer();
                if (isPortrait) {
                    layoutFrame.setBackgroundResource(R.drawable.port_bg);
                    background_id=R.drawable.port_bg;
                }
                else {
                    background_id=R.drawable.land_bg;
                    layoutFrame.setBackgroundResource(R.drawable.land_bg);
                }
                layoutFrame.invalidate();
                break;
            case PRODUCT:
                // Hospital mode is cleared both in the saved preferences and in memory whenever
                // the product screen is shown.
                SharedPrefsUtil.putValue(this, "hospital", false);
                ProductRef.hospitalMode=false;
                InductTitle.POSInit(orientation, scaleX, scaleY);
                InductTitle.paintInit(lcdFont);
                Evvavik.POSInit(orientation, scaleX, scaleY, listLength);
                Evvavik.paintInit(lcdFont, scaleX);
                Evvavik.initbuttomRccts();

                background_id=R.drawable.main_bg;
                layoutFrame.setBackgroundResource(R.drawable.main_bg);
                layoutFrame.invalidate();
                ProductRef.hospitalMode=false;

                ProductRef.stillReading = false;

                // The current PID and the previous DDC address are cleared, so neither carries
                // over to the next product chosen.
                ProductRef.curPID = PID.NULL;
                mPreviousDdcDeviceAddress = null;

                Evvavik.setRotate(this);

                break;
        }
        // Every view this method adds sits at the front of layoutFrame and bumps viewIndex, so
        // this call removes exactly what the previous call inserted. Any new addView here must use
        // viewIndex++ or it will pile up across rebuilds.
        layoutFrame.removeViews(0, viewIndex);
        viewIndex=0;
        FuncBtnHandler.init(myOnClickListener, myOnTouchListener);

        // There are five function bar slots per product and screen. If any lookup or draw throws,
        // the rebuild stops and requests another refresh.
        for( int i=0;i< 5;i++ ) {
            try {
                drawFunctionGroup(i, funcBarGroup[ProductRef.select_type][ProductRef.screen_type][i]);
            } catch ( Exception err ) {
                ProductRef.refashScreen = true;
                System.out.println("err funcBarGroup");
                return false;
            }
        }

        if(SCREEN_TYPE.values()[ type ] == SCREEN_TYPE.MAIN) {
            try {
                // Only MAIN draws a main view, from row 2 of mainViewGroup indexed by select_type.
                drawMainView(mainViewGroup[2][ProductRef.select_type]);
            } catch (Exception err) {
                ProductRef.refashScreen = true;
                System.out.println("err mainViewGroup " + ProductRef.select_type);
                return false;
            }
        }

        try {
            drawBarView( mainBarGroup[0][ProductRef.select_type][ProductRef.screen_type] );
        } catch ( Exception err ) {
            ProductRef.refashScreen = true;
            System.out.println("err mainBarGroup");
            return false;
        }

        // Every screen except PRODUCT gets the title bar.
        if ( SCREEN_TYPE.values()[ type ] != SCREEN_TYPE.PRODUCT) {
            setTitleBar();
            layoutFrame.addView( titleBar, viewIndex++);
        }

        // Any exception here is ignored, so a missing language list does not stop the rebuild.
        try {
            langList.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
        }

        System.out.println("changContext " + SCREEN_TYPE.values()[ type ] +";PID="+ PID.values()[ ProductRef.select_type ]);

        switch ( SCREEN_TYPE.values()[ type ] ) {
            case TREND_LINE:
            case TREND_BAR:
            case TREND_LINE_BMI:
            case TREND_LINE_FAT:
            case TREND_LINE_VISFAT:
                // KD builds a new trend page per product instead of using Page_trend.
                if ( ProductRef.select_type == PID.KD.ordinal()) {
                    switch (KdRef.getProduct()) {
                        // NFC breaks only for BATH. Any other NFC type falls into CBT and gets the
                        // CBT or RFC trend.
                        case NFC:
                            if (KdRef.TYPE.BATH == KdRef.getType()) {
                                EvvaVikActivity.this.trendPage = new KdNfcBathTrendWithMpa();
                                break;
                            }

                        case CBT:
                            // CBT builds use the CBT trend, other builds the RFC trend
                            if (getPackageName().contains("CBT")) {
                                EvvaVikActivity.this.trendPage = new KdCbtTrendWithMpa();
                            } else {
                                this.trendPage = new KdRFCTrendWithMpa();
                            }
                            break;

                        case BBT:
                            EvvaVikActivity.this.trendPage = new KdBbtTrendWithMpa();
                            break;

                        default:
                            EvvaVikActivity.this.trendPage = new KdCbtTrendWithMpa();
                            break;

                    }
                } else
                    trendPage = Page_trend[ ProductRef.select_type ];

                // Only TREND_BAR draws bars; every other trend screen draws lines.
                if(SCREEN_TYPE.TREND_BAR.ordinal() == type)
                    trendPage.setTrendType(TREND_TYPE.BAR);
                else
                    trendPage.setTrendType(TREND_TYPE.LINE);

                trendPage.POSInit( orientation, scaleX, scaleY, listLength, listHight);
                trendPage.paintInit(lcdFont);

                // A solid board of the same rectangle is added first, so it sits behind the trend
                // view.
                View viewBorad = new View(this);
                viewBorad.setBackgroundColor(Color.argb(255,192, 224, 184));
                listViewLP = new AbsoluteLayout.LayoutParams(listLength, listHight, bgPos[2][0], bgPos[2][1]);
                layoutFrame.addView(viewBorad, viewIndex++, listViewLP);

                // OUWATCH's view is added at full list height. For other PIDs the view is added
                // only when it is non-null.
                if (ProductRef.select_type == PID.OUWATCH.ordinal()) {
                    listViewLP = new AbsoluteLayout.LayoutParams(listLength, listHight, bgPos[2][0], bgPos[2][1]);
                    layoutFrame.addView( trendPage.getView(this, listLength, listHight), viewIndex++, listViewLP );

                } else {
                    View view1 = trendPage.getView(this, listLength, listHight);
                    if (view1 != null) {
                        // For KI, KD, KP and KB the trend stops at the top of the type icon row,
                        // so the icon is not covered. For example, typePOS[1] = 900 and
                        // bgPos[2][1] = 200 give H = 700 instead of listHight.
                        int H = listHight;
                        if(ProductRef.select_type == PID.KI.ordinal() || ProductRef.select_type == PID.KD.ordinal()
                                || ProductRef.select_type == PID.KP.ordinal() || ProductRef.select_type == PID.KB.ordinal()) {

                            H =  TrendPage.typePOS[1] - bgPos[2][1];
                        }
                        listViewLP = new AbsoluteLayout.LayoutParams(listLength, H, bgPos[2][0], bgPos[2][1]);
                        layoutFrame.addView(view1, viewIndex++, listViewLP);
                    }
                }

                switch( PID.values()[ ProductRef.select_type ] ) {
                    case KD:
                        {
                            // For CBT on a non-CBT package, the break inside the if leaves the
                            // outer switch. The type icon below is then never added; the selection
                            // control replaces it.
                            if (KdRef.getProduct() == KdRef.PRODUCT.CBT
                                    || KdRef.getProduct() == KdRef.PRODUCT.NFC
                            || KdRef.getProduct() == KdRef.PRODUCT.DTT) {
                                drawTrendModeSwitch();
                                if (KdRef.getProduct() == KdRef.PRODUCT.CBT
                                        && !getPackageName().contains("CBT")) {
                                    drawTrendSelectionType65();
                                    break;
                                }
                            }
                            ImageView view = new ImageView(this);
                            view.setImageResource(KdRef.getIconResId());
                            // The icon opens the email dialog only when EMAIL_SENT_IMG is 1;
                            // otherwise it has no click action.
                            if (SharedPrefsUtil.EMAIL_SENT_IMG == 1)
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        errDialog(POP.SEND_FILTER_BY_EMAIL.ordinal());
                                    }
                                });
                            listViewLP = new AbsoluteLayout.LayoutParams(TrendPage.typePOS[2], TrendPage.typePOS[3],
                                    TrendPage.typePOS[0], TrendPage.typePOS[1]);
                            layoutFrame.addView(view, viewIndex++, listViewLP);
                        }
                        break;
                    case KP:
                    case KB:
                        drawTrendModeSwitch();
                        break;
                    case KI:
                        drawTrendModeSwitch();
                        ImageView view = new ImageView(this);
                        // itemResid is indexed by KiRef.SelectMode, so the mode must be a valid
                        // index into it.
                        view.setImageResource(KiRef.itemResid[ KiRef.SelectMode ]);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // After the mode rotates, the whole screen is rebuilt through the
                                // refresh flag.
                                KiRef.rotateMode(EvvaVikActivity.this);

                                ProductRef.refashScreen = true;
                            }
                        });
                        listViewLP = new AbsoluteLayout.LayoutParams(TrendPage.typePOS[2], TrendPage.typePOS[3],
                                TrendPage.typePOS[0], TrendPage.typePOS[1]);
                        layoutFrame.addView(view, viewIndex++, listViewLP);
                        break;
                    default:
                        break;
                }

                break;
            case PRODUCT_SELECTOR:
                ProductSelectorPage.setView(this);
                break;
            case MAIN:
                newBotton();
                PhoneWH();
                // The weight unit is stored per product, for example key "wei_unit2" for ordinal
                // 2, and defaults to 0.
                ProductRef.iWeiUnitShow = SharedPrefsUtil.getValue(this, "wei_unit" + ProductRef.select_type, 0);
                break;
            case MEASURE:
                System.out.println("=======================ProductRef.select_type  "+ProductRef.select_type);
                // For KD the table entry is discarded, and a new KdMeasure or KdDttMeasure is
                // built on every entry.
                measurePage = Page_measure[ ProductRef.select_type ];
                switch (PID.values()[ ProductRef.select_type ]) {
                    case KD:
                        if (KdRef.getProduct() == KdRef.PRODUCT.DTT)
                            measurePage = new KdDttMeasure(this);
                        else
                            measurePage = new KdMeasure(this);
                        break;
                    case KP:
                        // KP recomputes screen dimensions only when the orientation differs from
                        // the one last stored, then records the current one.
                        if (ProductRef.isPortrait != isPortrait) {
                            EvvaVikActivity.this.PhoneWH();
                        }
                        NFC_CMD_BUFFER = START_NFC_BMP;
                        ProductRef.isPortrait = isPortrait;

                        break;
                    default:
                        break;
                }
                // Ordinals 3 and 6 are null in Page_measure, and for them the button rects keep
                // their previous values.
                if(measurePage != null) {
                    measurePage.POSInit(orientation, scaleX, scaleY, listLength, listHight);
                    measurePage.paintInit(lcdFont);
                    stopRcct = measurePage.startStopBtnRccts();
                    modeRcct = measurePage.modeBtnRccts();
                    smsRcct  = measurePage.smsBtnRccts();
                    emailRcct= measurePage.emailBtnRccts();

                }
                break;

            case RESULT:
                // Only KB is handled here, by reusing its measure page, and it breaks out. Every
                // other PID falls through into HISTORY_TO_RESULT.
                if (ProductRef.select_type == PID.KB.ordinal()) {
                    measurePage = Page_measure[ ProductRef.select_type ];
                    measurePage.POSInit(orientation, scaleX, scaleY, listLength, listHight);
                    measurePage.paintInit(lcdFont);
                    break;
                }
            case HISTORY_TO_RESULT:
                PID pid = PID.values()[ ProductRef.select_type ];
                // OUWATCH resolves to the PID KwRef reports. When that is null, no result page or
                // button rects are set.
                if(pid == PID.OUWATCH)
                    pid = KwRef.getCurPid();

                if( pid != null) {
                    if (PID.KD == pid)
                        switch (KdRef.getProduct()) {
                            case NFC:
                                if (KdRef.TYPE.BATH == KdRef.getType())
                                    resultPage = new KdNfcBathResult(this);
                                else
                                    resultPage = Page_result[ pid.ordinal() ];
                                break;
                            case BBT:
                                resultPage = new KdBbtResult(this);
                                break;
                            default:
                                resultPage = Page_result[ pid.ordinal() ];
                                break;
                        }
                    else
                        resultPage = Page_result[ pid.ordinal() ];
                    // resultPage must be non-null here; Page_result holds null at ordinal 3.
                    resultPage.POSInit(orientation, scaleX, scaleY, listLength);
                    resultPage.paintInit(lcdFont);
                    result_Bt1 = resultPage.Btn1Rccts();
                    result_Bt2 = resultPage.Btn2Rccts();
                    result_Bt3 = resultPage.Btn3Rccts();

                    // The double-check view is drawn only on the RESULT screen for HOSPITAL, not
                    // when arriving from history.
                    if( ProductRef.select_type  == PID.HOSPITAL.ordinal() && ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() ) {

                        drawDoubleChickKg();
                    }
                }
                break;

            case RESULT_AVG:
                resultPage = new AvgResult(this);
                resultPage.POSInit(orientation, scaleX, scaleY, listLength);
                resultPage.paintInit(lcdFont);
                avgRcct = resultPage.avgBtnRccts();
                break;

            case HISTORY:
            case HISTORY1:
            case HISTORY2:
            case HISTORY3:
            case HISTORY4:

            case FILTER_HISTORY:
                // KD in AMBIENT mode always uses AvgHistory, filtered or not.
                if ( ProductRef.select_type == PID.KD.ordinal() ) {
                    if ( KdRef.MODE.AMBIENT.ordinal() == KdRef.SelectMode)
                        historyPage = new AvgHistory(this);
                    else if ( SCREEN_TYPE.FILTER_HISTORY.ordinal() == ProductRef.screen_type)
                        historyPage = Page_Filter_history[ ProductRef.select_type ];
                    else
                        historyPage = Page_history[ ProductRef.select_type ];
                }
                else if (  SCREEN_TYPE.FILTER_HISTORY.ordinal() == ProductRef.screen_type)
                    historyPage = Page_Filter_history[ ProductRef.select_type ];
                else
                    historyPage = Page_history[ ProductRef.select_type ];

                switch (PID.values()[ProductRef.select_type]) {
                    case HOSPITAL:
                        setTitleView(R.layout.list_item_title_hospital);
                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);

                        selectAll = (CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBoxAll);

                        {
                            TextView s = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys);
                            s.setTextSize(ProductRef.litTitleSize);
                            s = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDate);
                            s.setTextSize(ProductRef.litTitleSize);
                        }

                        selectAll.setOnCheckedChangeListener(EvvaVikActivity.this.myOnCheckedChangeListener);
                        break;

                    case KI:
                    case KD:
                    case KE:
                        // For KD this can replace the history page chosen above, including the
                        // AvgHistory picked for AMBIENT mode, whenever the product is BBT or NFC
                        // bath.
                        if (ProductRef.select_type == PID.KD.ordinal()) {
                            System.out.println("********************** 1 " + KdRef.getProduct());
                            switch (KdRef.getProduct()) {
                                case BBT:
                                    if ( SCREEN_TYPE.FILTER_HISTORY.ordinal() == ProductRef.screen_type)
                                        historyPage = new KdBbtFilterHistory(this);
                                    else
                                        historyPage = new KdBbtHistory(this);

                                    setTitleView(R.layout.list_item_del_title_ki);
                                    break;
                                // A non-BATH NFC falls into default and uses the plain ki title
                                // layout.
                                case NFC:
                                    if (KdRef.TYPE.BATH == KdRef.getType()) {
                                        if ( SCREEN_TYPE.FILTER_HISTORY.ordinal() == ProductRef.screen_type)
                                            historyPage = new KdNfcBathFilterHistory(this);
                                        else
                                            historyPage = new KdNfcBathHistory(this);

                                        setTitleView(R.layout.list_item_del_title_bath);

                                        TextView tv_record1 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_record1);
                                        TextView tv_record2 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_record2);
                                        TextView tv_record3 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_record3);

                                        TextView tv_unit1 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_unit1);
                                        TextView tv_unit2 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_unit2);
                                        TextView tv_unit3 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_unit3);

                                        tv_record1.setTextSize(ProductRef.litTitleSize);
                                        tv_record2.setTextSize(ProductRef.litTitleSize);
                                        tv_record3.setTextSize(ProductRef.litTitleSize);

                                        tv_unit1.setTextSize(ProductRef.litTitleSize);
                                        tv_unit2.setTextSize(ProductRef.litTitleSize);
                                        tv_unit3.setTextSize(ProductRef.litTitleSize);


                                        tv_record1.setText("Low");
                                        tv_record2.setText("High");
                                        tv_record3.setText("Real time");

                                        // The unit defaults to ℉ and becomes ℃ when Scale is true.
                                        String unit = "(\u2109)";
                                        if (ProductRef.Scale)
                                            unit = "(\u2103)";

                                        tv_unit1.setText(unit);
                                        tv_unit2.setText(unit);
                                        tv_unit3.setText(unit);

                                        System.out.println("****************** 123");

                                        break;
                                    }
                                default:
                                    setTitleView(R.layout.list_item_del_title_ki);
                                    break;
                            }
                        } else
                            setTitleView(R.layout.list_item_del_title_ki);

                        final ImageView modeView = ((ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.imageViewMode));
                        switch (PID.values()[ProductRef.select_type]) {
                            case KD:
                                // CBT on a non-CBT package shows the RFC type drawable. In ANIMMAL
                                // mode the columns are relabelled Moisture and Level at 85% text
                                // size.
                                if (KdRef.getProduct() == KdRef.PRODUCT.CBT
                                        && !getPackageName().contains("CBT")
                                        ) {
                                    modeView.setImageResource( KdRef.getKdRfcTypeDrawableRes(false) );
                                    if ( ProductRef.KdRfcType == KdRef.MODE.ANIMMAL.ordinal()) {
                                        TextView unit0 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys);
                                        TextView unit = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewUnit);
                                        unit0.setText("Moisture");
                                        unit0.setTextSize(ProductRef.litTitleSize * 0.85f);
                                        unit.setText("Level");
                                        unit.setTextSize(ProductRef.litTitleSize * 0.85f);
                                    }
                                } else
                                    modeView.setImageResource( KdRef.getIconResId() );

                                if( SharedPrefsUtil.EMAIL_SENT_IMG ==1 )
                                    modeView.setOnClickListener( new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            errDialog( POP.SEND_FILTER_BY_EMAIL.ordinal() );
                                        }
                                    } );

                                break;
                            case KI:
                                modeView.setImageResource( KiRef.itemResid[ KiRef.SelectMode ]);
                                modeView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        KiRef.rotateMode(EvvaVikActivity.this);
                                        modeView.setImageResource( KiRef.itemResid[ KiRef.SelectMode ]);
                                        // Switching mode reloads the history data for the new
                                        // mode.
                                        historyPage.initData();
                                    }
                                });
                                break;
                            case KE:
                                modeView.setImageResource( KeRef.itemResid[ KeRef.SelectMode ] );
                                break;
                            default:
                                break;
                        }

                        // This layout may have no checkBoxAll, and the resulting exception is
                        // ignored.
                        try {
                            ((CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBoxAll)).setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                        }

                        try {
                            TextView unit = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewUnit1);
                            unit.setTextSize(ProductRef.litTitleSize);
                            if (unit != null) {
                                // In ANIMMAL mode the unit text is left as set above, because the
                                // column then reads as a level.
                                if ( ProductRef.KdRfcType != KdRef.MODE.ANIMMAL.ordinal()) {
                                    if (ProductRef.Scale) {
                                        unit.setText("( \u2103 )");
                                    } else
                                        unit.setText("( \u2109 )");
                                }
                            }
                        } catch (Exception e) {
                        }

                        TextView weatherNotice = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.norticeTextView);
                        weatherNotice.setVisibility(View.VISIBLE);
                        weatherNotice.setTextSize(ProductRef.litTitleSize);

                        TextView unit = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewUnit);
                        if (unit != null) {
                            // The temperature unit and its size are applied only outside ANIMMAL
                            // mode, which keeps its own 85% label.
                            if ( ProductRef.KdRfcType != KdRef.MODE.ANIMMAL.ordinal()) {
                                if (ProductRef.Scale) {
                                    unit.setText("( \u2103 )");
                                } else
                                    unit.setText("( \u2109 )");

                                unit.setTextSize(ProductRef.litTitleSize);
                            }
                        }

                        TextView sys = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys);
                        if (sys != null)
                            sys.setTextSize(ProductRef.litTitleSize);

                        TextView date = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDate);
                        if (date != null)
                            date.setTextSize(ProductRef.litTitleSize);

                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);
                        break;


                    case KP:
                        // Entering KP history clears isSpeaking.
                        isSpeaking = false;
                        setTitleView(R.layout.list_item_title_kp);
                        TextView unit1 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewScale);
                        unit1.setTextSize(ProductRef.litTitleSize);
                        if (ProductRef.Scale) {
                            unit1.setText("(\u2103)");
                        } else
                            unit1.setText("(\u2109)");

                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);


                        TextView sys1 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys);
                        TextView dia = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDia);
                        TextView pals = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewPulse);
                        TextView date1 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDate);
                        sys1.setTextSize(ProductRef.litTitleSize);
                        dia.setTextSize(ProductRef.litTitleSize);
                        pals.setTextSize(ProductRef.litTitleSize);
                        date1.setTextSize(ProductRef.litTitleSize);

                        break;

                    case KG:
                        setTitleView(R.layout.list_item_title_kg);
                        TextView unit2 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewUnit);
                        // KGUNIT true shows mg/dL; false shows mmol/L.
                        if (ProductRef.KGUNIT) {
                            unit2.setText("(mg/dL)");
                        } else {
                            unit2.setText("( mmol/L)");
                        }
                        unit2.setTextSize((float) (ProductRef.litTitleSize * 0.8));
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys)).setTextSize(ProductRef.litTitleSize);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewPulse)).setTextSize(ProductRef.litTitleSize);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDate)).setTextSize(ProductRef.litTitleSize);

                        layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);
                        break;

                    case OUWATCH:
                        setTitleView(R.layout.kw_list_title_history);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.record)).setTextSize(ProductRef.litTitleSize);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.notice)).setTextSize(ProductRef.litTitleSize);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.date)).setTextSize(ProductRef.litTitleSize);

                        EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBox).setVisibility(View.GONE);

                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);

                        break;

                    case KB:
                        setTitleView(R.layout.list_item_del_title_kb);
                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);

                        ImageView prev = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.prev);
                        ImageView next = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.next);
                        ImageView TitelImg = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.titelImageView);
                        ImageView imageViewMode2 = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.imageViewMode2);

                        selectAll = (CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBoxAll);
                        selectAll.setVisibility(View.INVISIBLE);

                        // Each bmi_history_switch value selects a pair of icons at 2n and 2n + 1.
                        // The table has 8 entries, so n must be 0..3; for example, n = 1 shows
                        // view_fat and view_visfat.
                        TitelImg.setImageResource(bmi_history_icon[ProductRef.bmi_history_switch * 2]);
                        imageViewMode2.setImageResource(bmi_history_icon[ProductRef.bmi_history_switch * 2 + 1]);
                        // The buttons are given their drawable ids before both are handed to the
                        // shared click listener, so the two are distinguished by id.
                        prev.setId(R.drawable.prev);
                        next.setId(R.drawable.next);

                        prev.setOnClickListener(EvvaVikActivity.this.myOnClickListener);
                        next.setOnClickListener(EvvaVikActivity.this.myOnClickListener);

                        break;

                    case KL:
                        setTitleView(R.layout.list_item_title_kl);
                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);
                        break;

                    default:
                        break;
                }
                break;
            case KP_M:
                drawKpm();
                break;
            case SAVE:
                savePage = Page_save[ ProductRef.select_type ];
                break;
            case DELETE:
            case DATA_TO_SERVER:
                // An NFC bath KD gets a new delete page; every other PID uses the table, which
                // holds null at ordinals 3 and 6.
                if ( PID.KD.ordinal() == ProductRef.select_type  && KdRef.PRODUCT.NFC == KdRef.getProduct() &&  KdRef.TYPE.BATH == KdRef.getType() )
                    deletePage = new KdNfcBathDelete(this);
                else
                    deletePage = Page_delete[ ProductRef.select_type ];

                switch (PID.values()[ ProductRef.select_type ]) {
                    case KP:
                        setTitleView(R.layout.list_item_del_title_kp);
                        TextView unit3 = ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewScale));
                        unit3.setTextSize(ProductRef.litTitleSize);

                        if (ProductRef.Scale)
                            unit3.setText("(\u2103)");
                        else
                            unit3.setText("(\u2109)");

                        selectAll = ((CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBoxAll));
                        selectAll.setOnCheckedChangeListener(EvvaVikActivity.this.myOnCheckedChangeListener);
                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDate)).setTextSize(ProductRef.litTitleSize);
                        break;
                    case KG:
                        setTitleView(R.layout.list_item_del_title_kg);
                        selectAll = ((CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBoxAll));
                        selectAll.setOnCheckedChangeListener(EvvaVikActivity.this.myOnCheckedChangeListener);

                        TextView unit2 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewUnit);
                        if (ProductRef.KGUNIT) {
                            unit2.setText("(mg/dL)");
                        } else {
                            unit2.setText("( mmol/L)");
                        }
                        unit2.setTextSize((float) (ProductRef.litTitleSize * 0.8));
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys)).setTextSize(ProductRef.litTitleSize);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDate)).setTextSize(ProductRef.litTitleSize);
                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);
                        break;

                    case OUWATCH:
                        setTitleView(R.layout.kw_list_title_history);
                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.record)).setTextSize(ProductRef.litTitleSize);
                        // OUWATCH uses its own checkbox id and a private listener instead of
                        // myOnCheckedChangeListener.
                        selectAll = (CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBox);
                        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                // selectAllValue remembers the last state applied, so a repeated
                                // callback with the same value does not redo the loop. With an
                                // empty adapter the loop does nothing and only
                                // notifyDataSetChanged runs.
                                if (isChecked == selectAllValue) {
                                    return;
                                }
                                selectAllValue = isChecked;
                                BaseAdapter adapter_item = ProductRef.resultDataAdpter;
                                for (int i = 0; i < adapter_item.getCount(); i++) {
                                    // Selection is keyed by row position 0..count-1, so it matches
                                    // the adapter's current order only until the data changes.
                                    ProductRef.isSelected.put(i, isChecked);
                                }
                                adapter_item.notifyDataSetChanged();
                            }
                        });

                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.date)).setTextSize(ProductRef.litTitleSize);
                        EvvaVikActivity.this.listTitleView.findViewById(R.id.notice).setVisibility(View.GONE);

                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);
                        break;

                    case KB:
                        setTitleView(R.layout.list_item_del_title_kb);
                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);

                        ImageView prev = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.prev);
                        ImageView next = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.next);
                        ImageView TitelImg = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.titelImageView);
                        ImageView imageViewMode2 = (ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.imageViewMode2);

                        // Same icon pairing as the history title: switch n uses entries 2n and 2n
                        // + 1, so n stays within 0..3.
                        TitelImg.setImageResource(bmi_history_icon[ProductRef.bmi_history_switch * 2]);
                        imageViewMode2.setImageResource(bmi_history_icon[ProductRef.bmi_history_switch * 2 + 1]);

                        selectAll = (CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBoxAll);
                        selectAll.setOnCheckedChangeListener(EvvaVikActivity.this.myOnCheckedChangeListener);
                        prev.setId(R.drawable.prev);
                        next.setId(R.drawable.next);

                        prev.setOnClickListener(EvvaVikActivity.this.myOnClickListener);
                        next.setOnClickListener(EvvaVikActivity.this.myOnClickListener);
                        break;

                    case KI:
                    case KD:
                    case KE:
                        // The bath title has three low, high and real-time columns that share one
                        // unit, and it hides the notice text.
                        if (PID.KD.ordinal() == ProductRef.select_type  && KdRef.PRODUCT.NFC == KdRef.getProduct() &&  KdRef.TYPE.BATH == KdRef.getType() ) {
                            setTitleView(R.layout.list_item_del_title_bath);

                            TextView tv_record1 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_record1);
                            TextView tv_record2 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_record2);
                            TextView tv_record3 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_record3);

                            TextView tv_unit1 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_unit1);
                            TextView tv_unit2 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_unit2);
                            TextView tv_unit3 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.tv_unit3);

                            tv_record1.setTextSize(ProductRef.litTitleSize);
                            tv_record2.setTextSize(ProductRef.litTitleSize);
                            tv_record3.setTextSize(ProductRef.litTitleSize);

                            tv_unit1.setTextSize(ProductRef.litTitleSize);
                            tv_unit2.setTextSize(ProductRef.litTitleSize);
                            tv_unit3.setTextSize(ProductRef.litTitleSize);

                            tv_record1.setText("Low");
                            tv_record2.setText("High");
                            tv_record3.setText("Real time");

                            String unit = "(\u2109)";
                            if (ProductRef.Scale)
                                unit = "(\u2103)";

                            tv_unit1.setText(unit);
                            tv_unit2.setText(unit);
                            tv_unit3.setText(unit);

                            EvvaVikActivity.this.listTitleView.findViewById(R.id.norticeTextView).setVisibility(View.GONE);
                        } else
                            setTitleView(R.layout.list_item_del_title_ki);

                        final ImageView modeView = ((ImageView) EvvaVikActivity.this.listTitleView.findViewById(R.id.imageViewMode));

                        switch (PID.values()[ ProductRef.select_type ]) {
                            case KD:
                                if (KdRef.getProduct() == KdRef.PRODUCT.CBT
                                        && !getPackageName().contains("CBT")
                                        ) {
                                    modeView.setImageResource( KdRef.getKdRfcTypeDrawableRes(false) );
                                    // ANIMMAL mode replaces the column labels with Moisture and
                                    // Level at 85% size, and the unit block below then leaves them
                                    // alone.
                                    if ( ProductRef.KdRfcType == KdRef.MODE.ANIMMAL.ordinal()) {
                                        TextView unit0 = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys);
                                        TextView unit = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewUnit);
                                        unit0.setText("Moisture");
                                        unit0.setTextSize(ProductRef.litTitleSize * 0.85f);
                                        unit.setText("Level");
                                        unit.setTextSize(ProductRef.litTitleSize * 0.85f);
                                    }
                                } else
                                {
                                    modeView.setImageResource( KdRef.getIconResId() );
                                }

                                if( SharedPrefsUtil.EMAIL_SENT_IMG ==1 )
                                    modeView.setOnClickListener( new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            errDialog( POP.SEND_FILTER_BY_EMAIL.ordinal() );
                                        }
                                    } );

                                break;
                            case KI:
                                modeView.setImageResource( KiRef.itemResid[ KiRef.SelectMode ]);
                                modeView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        KiRef.rotateMode(EvvaVikActivity.this);
                                        modeView.setImageResource( KiRef.itemResid[ KiRef.SelectMode ]);
                                        // Switching mode reloads the delete list for the new mode.
                                        deletePage.initData();
                                    }
                                });
                                break;
                            case KE:
                                modeView.setImageResource( KeRef.itemResid[ KeRef.SelectMode ]);
                                break;
                            default:
                                break;
                        }


                        TextView unit = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewUnit);
                        if (unit != null) {
                            if ( ProductRef.KdRfcType != KdRef.MODE.ANIMMAL.ordinal()) {
                                if (ProductRef.Scale) {
                                    unit.setText("( \u2103 )");
                                } else
                                    unit.setText("( \u2109 )");

                                unit.setTextSize(ProductRef.litTitleSize);
                            }
                        }

                        TextView sys = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewSys);
                        if (sys != null)
                            sys.setTextSize(ProductRef.litTitleSize);

                        TextView date = (TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.textViewDate);
                        if (date != null)
                            date.setTextSize(ProductRef.litTitleSize);

                        ((TextView) EvvaVikActivity.this.listTitleView.findViewById(R.id.norticeTextView)).setTextSize(ProductRef.litTitleSize);
                        selectAll = (CheckBox) EvvaVikActivity.this.listTitleView.findViewById(R.id.checkBoxAll);
                        selectAll.setOnCheckedChangeListener(EvvaVikActivity.this.myOnCheckedChangeListener);

                        EvvaVikActivity.this.layoutFrame.addView(EvvaVikActivity.this.listTitleView, EvvaVikActivity.this.viewIndex++);

                        break;

                    default:
                        break;
                }
                // Runs for every PID, after selectAll has been set by the branch above, if any.
                checkSelectAll();
                break;
            case REG_PAGE:
                registerPage = new RegisterPage();
                setTitleView(R.layout.list_item_title_register);
                layoutFrame.addView( listTitleView, viewIndex++);
                ((TextView) listTitleView.findViewById(R.id.textViewSys)).setText(getResources().getString(R.string.REGISTERATION));
                break;

            case INIT_SETTING:
            case INIT_SETTING_INSIDE:
                // The table entry is the fallback. KP, KI and KD always get a new instance, and KD
                // picks one by product.
                transferPage = Page_transfer[ ProductRef.select_type ];
                switch (PID.values()[ ProductRef.select_type ])
                {
                    case KP:
                        transferPage = new KpTransfer();
                        break;
                    case KI:
                        transferPage = new KiTransfer();
                        break;
                    case KD:
                        switch (KdRef.getProduct()) {
                            case NFC:
                                Log.v(TAG, "changContext " + SCREEN_TYPE.values()[type]);

                                // Only the outer INIT_SETTING uses the NFC mode transfer;
                                // INIT_SETTING_INSIDE gets the plain NFC transfer.
                                if (SCREEN_TYPE.values()[type] == SCREEN_TYPE.INIT_SETTING)
                                    transferPage = new KdNfcModeTransfer();
                                else
                                    transferPage = new KdNfcTransfer();
                                break;
                            case BBT:
                                transferPage = new KdBbtTransfer();
                                break;
                            case CBT:
                                transferPage = new KdCbtTransfer();
                                break;
                            case DTT:
                                transferPage = new KdDttTransfer();
                                break;
                            default:
                                transferPage = new KdTransfer();
                                break;
                        }
                        break;
                    default:
                        transferPage = Page_transfer[ ProductRef.select_type ];
                        break;
                }
                break;

            case TREND_WHO:
                switch (PID.values()[ ProductRef.select_type ])
                {
                    case KP:
                        KP_Who.POSInit(orientation, scaleX, scaleY, listLength, listHight);
                        KP_Who.paintInit(lcdFont);
                        break;
                    default:
                        break;
                }
                break;

            case BLE_SETTING:
                layoutFrame.addView( BLE_SET.setView( this, mServiceMessenger, listLength, listHight, bgPos[2][0], bgPos[2][1]), viewIndex++);
                BLE_SET.POSInit(orientation, scaleX, scaleY, listLength, listHight);
                BLE_SET.paintInit(lcdFont);

                // modeRcct is shared with the measure screen, so it holds the rect of whichever
                // screen was built last.
                modeRcct = BLE_SET.modeBtnRccts();
                break;

            case WEB_WECHAT:
                webWechatView();
                break;

            case WEB_LINE:
                webLineView();
                break;

            case KIDENY:
                transferPage = Page_transfer[ ProductRef.select_type ];
                // KIDENY always ends with a KpKidenyTransfer, whatever select_type is.
                transferPage = new KpKidenyTransfer();
                break;

            case DENTIST:
                transferPage = Page_transfer[ ProductRef.select_type ];
                // DENTIST always ends with a KpDentistTransfer, whatever select_type is.
                transferPage = new KpDentistTransfer();
                break;

            case FILTER:
                System.out.println("savePage = new FilterPgae(this) ");
                savePage = new FilterPgae(this);
                break;

            case SET_ACPC:
                // KL shows its own ACPC view; every other PID shows the KG one.
                if ( ProductRef.select_type == PID.KL.ordinal())
                    layoutFrame.addView( KL_MAIN.setView( this, listLength, listHight, bgPos[2]), viewIndex++);
                else
                    layoutFrame.addView( KG_ACPC.setView( this, listLength, listHight, bgPos[2]), viewIndex++);
                break;

            case SET_CODE:
                layoutFrame.addView( KG_Code.setView( this, listLength, listHight, bgPos[2], lcdFont ), viewIndex++);
                break;

            case PRIVACY_PAGE:
                setTitleView(R.layout.list_item_title_register);
                layoutFrame.addView( listTitleView, viewIndex++);
                ((TextView) listTitleView.findViewById(R.id.textViewSys)).setText(getResources().getString(R.string.PRIVACY_STR));
                layoutFrame.addView( Privacy.setView( this, listLength, listHight, bgPos[2], lebelH), viewIndex++);
                break;

            case CALENDAR_PAGE:
                setCalendarView(R.layout.list_title_weekday);
                break;

            case HISTORY_DAY:
                historyPage = new MatHistoryDay(this);
                LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_pager, null);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                AbsoluteLayout.LayoutParams vpLp;
                // Portrait uses the full width and 67.5% of the height. Landscape uses 77.5% of
                // the width and 80% of the height, shifted right by 11.2%. For example, 1080x1920
                // portrait gives 1080x1296; 1920x1080 landscape gives 1488x864 at x = 215.
                if(isPortrait){
                    vpLp = new AbsoluteLayout.LayoutParams(
                            dm.widthPixels,
                            (int)(dm.heightPixels * 0.675),
                            0,
                            bgPos[2][1]);
                }else{
                    vpLp = new AbsoluteLayout.LayoutParams(
                            (int)(dm.widthPixels * 0.775),
                            (int)(dm.heightPixels *0.8),
                            (int)(dm.widthPixels * 0.112),
                            bgPos[2][1]);

                }

                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_pager, null);
                historyVp = (ViewPager) linearLayout.findViewById(R.id.view_pager);
                historyVp.setId(R.id.view_pager);

                final ArrayList<View> matViewList =  ( (MatHistoryDay) historyPage ).getListView(this, vpLp);
                // Pages are prebuilt views, and each view is its own key, so isViewFromObject
                // compares by identity. destroyItem only detaches the view; matViewList keeps it
                // for reuse.
                historyVp.setAdapter(new PagerAdapter() {

                    @Override
                    public int getCount() {
                        return matViewList.size();
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        View view = matViewList.get(position);
                        container.addView(view);
                        return view;
                    }

                    @Override
                    public boolean isViewFromObject(View arg0, Object arg1) {
                        return arg1 == arg0;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position,
                                            Object object) {
                        container.removeView(matViewList.get(position));
                    }

                });

                DisplayMetrics dm1 = getResources().getDisplayMetrics();
                layoutFrame.addView(linearLayout, viewIndex++, vpLp);
                break;
        }

        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the serial default executor. A new task starts on every
        // successful rebuild.
        new DataBaseInit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return true;
    }

}
