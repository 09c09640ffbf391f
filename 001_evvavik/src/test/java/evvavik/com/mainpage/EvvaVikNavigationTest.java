package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import evvavik.com.frame.MyDialog;
import evvavik.misc.SaveResult;
import evvavik.pub.DataBank;
import evvavik.pub.DialogSwitch;
import evvavik.ui.delete.KiDelete;
import evvavik.ui.result.KiResult;
import evvavik.ui.save.FilterPgae;
import evvavik.ui.save.KiSave;
import evvavik.ui.save.KsSave;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.start.Host;
import evvavik.ui.history.*;
import evvavik.ui.measure.*;
import evvavik.ui.transfer.*;
import evvavik.ui.trend.*;

/**
 * The main activity driven as a user drives it: taps on the carousel, taps on the main-page and
 * bar buttons (dispatched by the ids the bars give them), the back key; each step is left to the
 * activity's own refresh pass, which rebuilds the screen through changContext.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class EvvaVikNavigationTest {
    private EvvaVikActivity a;
    private Host.BitmapSurfaceHolder holder;

    @Before
    public void start() throws Exception {
        ProductRef.screen_type = SCREEN_TYPE.PRODUCT.ordinal();
        ProductRef.pre_screen_type = -1;
        ProductRef.select_type = PID.KP.ordinal();
        ProductRef.deviceName = null;
        // the app's static state as a new process has it (earlier tests in this JVM leave theirs)
        ProductRef.curPID = PID.NULL;
        ProductRef.isActRunning = false;
        ProductRef.BLEsupport = false;
        ProductRef.bleConnected = false;
        ProductRef.headsetPlugged = false;
        ProductRef.isNFC = false;
        ProductRef.RealtimeTaskRun = false;
        Host.serveBindings();
        a = Robolectric.buildActivity(EvvaVikActivity.class).setup().get();
        KdRef.setProduct(KdRef.PRODUCT.CBT);
        holder = Host.attachSurface(SurfaceDrawActivity.mainSurfaceView);
        // The idle limit the service counts down on the carousel (else it opens the thermometer
        // page on its own once the carousel rests, see the report).
        SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null, STATUS.AUDIO_IDEL_TIME.ordinal(), 100000, 0));
        settle();
    }

    /** Ends this activity's draw thread, so that it does not rebuild screens in later tests. */
    @After
    public void stop() {
        a.surfaceDestroyed(holder);
    }

    /** Runs until the refresh pass has rebuilt the screen the state asks for. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 4000;
        do {
            Host.run(100);
        } while ((ProductRef.pre_screen_type != ProductRef.screen_type || ProductRef.refashScreen)
                && System.currentTimeMillis() < end);
        Host.run(150);
        assertEquals("rebuilt", SCREEN_TYPE.values()[ProductRef.screen_type],
                SCREEN_TYPE.values()[ProductRef.pre_screen_type]);
        assertFalse("changContext failed", ProductRef.refashScreen);
    }

    /**
     * The product's main page. The carousel sets the product from its front icon on every frame,
     * so the carousel is left first and the product chosen after.
     */
    private void openMain(PID pid) throws Exception {
        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
        settle();
        ProductRef.select_type = pid.ordinal();
        ProductRef.refashScreen = true;
        settle();
        assertEquals(pid.ordinal(), ProductRef.select_type);
    }

    private void tap(int id) throws Exception {
        View v = a.findViewById(id);
        assertNotNull("button " + a.getResources().getResourceEntryName(id), v);
        assertTrue("pressable " + a.getResources().getResourceEntryName(id), v.performClick());
        settle();
    }

    private void back() throws Exception {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private void touch(Rect r) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.centerX(), r.centerY(), 0));
        }
    }

    private Object page(String name) throws Exception {
        Field f = EvvaVikActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(a);
    }

    private static SCREEN_TYPE screen() {
        return SCREEN_TYPE.values()[ProductRef.screen_type];
    }

    /** A tap turns the carousel to the tapped product, a tap on the front icon opens it. */
    @Test
    public void carouselTurnsAndOpensTheProduct() throws Exception {
        assertEquals(SCREEN_TYPE.PRODUCT, screen());
        settleTurn();
        assertNull("an ad with none on the server", a.findViewById(R.id.adImage));
        int kn = -1;
        for (int i = 0; i < Evvavik.modelItem.length; i++) {
            if (Evvavik.modelItem[i] == R.drawable.main_kn) kn = i;
        }
        assertTrue(kn > 0);
        touch(Evvavik.buttomRcct[kn]);
        settleTurn();
        assertEquals(R.drawable.main_kn, Evvavik.modelItem[0]);
        // the frame that ends the turn sets the old front icon's product; the next one the new front's
        Run.until(() -> ProductRef.select_type == PID.KB.ordinal(), 4000);
        assertEquals(PID.KB.ordinal(), ProductRef.select_type);
        assertEquals(SCREEN_TYPE.PRODUCT, screen());

        touch(Evvavik.buttomRcct[0]);
        settle();
        assertEquals(SCREEN_TYPE.MAIN, screen());
        assertEquals(PID.KB.ordinal(), ProductRef.select_type);
        assertNotNull(a.findViewById(R.drawable.view_measure));
    }

    /** Lets a turn of the carousel (drawn by the draw thread) run to its end. */
    private static void settleTurn() throws Exception {
        long end = System.currentTimeMillis() + 4000;
        do {
            Host.run(100);
        } while (ProductRef.isProductRot && System.currentTimeMillis() < end);
        assertFalse("carousel still turning", ProductRef.isProductRot);
    }

    /**
     * From each product's main page the buttons reach Measure, History, Data,
     * Settings and device settings with the page the activity's tables give; the bar shown there
     * is the product's row of the bar table; back returns where backFunction says. A null cell has no
     * page in the activity's tables: its button is shown but not pressable.
     */
    @Test
    public void productButtonsReachTheirPagesAndBackReturns() throws Exception {
        Object[][] rows = {
                {PID.KP, KpMeasure.class, KpHistory.class, KpTrendWithMpa.class, KpTransfer.class},
                {PID.KD, KdMeasure.class, KdHistory.class, KdRFCTrendWithMpa.class, KdCbtTransfer.class},
                {PID.KG, KgMeasure.class, KgHistory.class, KgTrendWithMpa.class, KgTransfer.class},
                {PID.KI, KiMeasure.class, KiHistory.class, KiTrendWithMpa.class, KiTransfer.class},
                {PID.KE, KeMeasure.class, KeHistory.class, KeTrend.class, KeTransfer.class},
                {PID.KL, null, KlHistory.class, null, null},
                {PID.KB, KbMeasure.class, KbHistory.class, KbTrendWithMpa.class, KbTransfer.class},
                {PID.OUWATCH, null, KwHistory.class, KwTrend.class, AllTransfer.class},
                {PID.HOSPITAL, null, DdcHistory.class, null, CardMakerTransfer.class},
        };
        int[] buttons = {R.drawable.view_measure, R.drawable.view_history, R.drawable.view_data,
                R.drawable.view_setting, 0};
        String[] fields = {"measurePage", "historyPage", "trendPage", null, "transferPage"};
        for (Object[] row : rows) {
            PID pid = (PID) row[0];
            openMain(pid);
            for (int b = 0; b < 5; b++) {
                Class<?> want_page = b == 3 ? null : (Class<?>) row[b < 3 ? b + 1 : 4];
                String cell = pid + " button " + b;
                int id = b == 4 ? (pid == PID.KP ? R.drawable.kp_init : R.drawable.view_data_set) : buttons[b];
                if (b != 3 && want_page == null) {
                    assertFalse(cell, a.findViewById(id).hasOnClickListeners());
                    continue;
                }
                tap(id);
                SCREEN_TYPE want = b == 0 ? SCREEN_TYPE.MEASURE : b == 1 ? SCREEN_TYPE.HISTORY
                        : b == 2 ? (pid == PID.KG ? SCREEN_TYPE.TREND_BAR : SCREEN_TYPE.TREND_LINE)
                        : b == 3 ? SCREEN_TYPE.LANGUAGE : SCREEN_TYPE.INIT_SETTING;
                assertEquals(cell, want, screen());
                if (fields[b] != null) {
                    assertSame(cell, want_page, page(fields[b]).getClass());
                }
                // the bar drawn is the product's row for this page: pressable where it says 1 and
                // the main page offers that button (OUWATCH's history offers no measure)
                int[][] bar = a.mainBarGroup[0][pid.ordinal()][ProductRef.screen_type];
                for (int i = 0; i < bar.length; i++) {
                    if (bar[i][0] == R.drawable.function_empty) continue;
                    View v = a.findViewById(bar[i][0]);
                    assertEquals(cell + " bar " + a.getResources().getResourceEntryName(bar[i][0]),
                            bar[i][1] == 1 && a.mainViewGroup[2][pid.ordinal()][i][1] == 1, v.hasOnClickListeners());
                }
                back();
                if (want == SCREEN_TYPE.TREND_BAR) {
                    assertEquals(cell, SCREEN_TYPE.TREND_LINE, screen());
                    back();
                }
                assertEquals(cell, SCREEN_TYPE.MAIN, screen());
            }
        }
    }

    /**
     * History -> date button opens the filter page; its confirm lists the readings of the
     * picked range and shows their count; back returns to the filter page.
     */
    @Test
    public void filterConfirmListsThePickedRange() throws Exception {
        ProductRef.userId = 0;
        openMain(PID.KI);
        for (int days : new int[]{40, 1}) {
            ProductRef.Systolic = 365;
            ProductRef.Diastolic = 977;
            new SaveResult(a).withDate(new Date(System.currentTimeMillis() - days * 86400000L));
        }
        tap(R.drawable.view_history);
        tap(R.drawable.view_list_date);
        assertEquals(SCREEN_TYPE.FILTER, screen());
        assertSame(FilterPgae.class, page("savePage").getClass());
        assertTrue(Run.until(() -> a.getListView().getAdapter() == FilterPgae.lanAdpter, 4000));
        ProductRef.startCalendar.setTimeInMillis(System.currentTimeMillis() - 7 * 86400000L); // as picked
        ProductRef.endCalendar.setTimeInMillis(System.currentTimeMillis());
        tap(R.drawable.ok);
        assertEquals(SCREEN_TYPE.FILTER_HISTORY, screen());
        assertSame(KiFiltetHistory.class, page("historyPage").getClass());
        assertTrue(Run.until(() -> a.getListView().getAdapter() == ProductRef.resultDataAdpter, 4000));
        assertEquals(1, a.getListView().getAdapter().getCount());
        assertTrue(MyDialog.dialog.isShowing());            // the count of the range
        assertEquals(1, DialogSwitch.dataCount);
        MyDialog.btnCancel.performClick();
        back();
        assertEquals(SCREEN_TYPE.FILTER, screen());
    }

    /** Taps row pos of the activity's list as a finger would. */
    private void tapRow(int pos) throws Exception {
        ListView lv = a.getListView();
        View row = lv.getAdapter().getView(pos, null, lv);
        lv.performItemClick(row, pos, lv.getAdapter().getItemId(pos));
        settle();
    }

    /**
     * Thermometer: the history shows its rows together on one screen; a tapped history row
     * opens its result; the manual entry page opens from the history; back from both is the
     * history; a ticked row on the delete page is removed once the dialog is confirmed.
     */
    @Test
    public void historyRowOpensResultAndTickedRowIsDeleted() throws Exception {
        ProductRef.userId = 0;
        openMain(PID.KI);
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {                     // three readings saved as results are
            ProductRef.Systolic = 365 + i;
            ProductRef.Diastolic = 977 + 2 * i;
            new SaveResult(a).withDate(new Date(System.currentTimeMillis() - (3 - i) * 60000L));
            ids[i] = ProductRef.RESULT_ID;
        }
        tap(R.drawable.view_history);
        assertTrue(Run.until(() -> a.getListView().getAdapter() != null, 4000)); // the page's list comes after the rebuild
        assertEquals(3, a.getListView().getAdapter().getCount());
        assertEquals(3, a.getListView().getChildCount());  // all on screen

        tapRow(0);                                        // newest first
        assertEquals(SCREEN_TYPE.HISTORY_TO_RESULT, screen());
        assertSame(KiResult.class, page("resultPage").getClass());
        assertEquals(ids[2], ProductRef.RESULT_ID);
        assertEquals(367, ProductRef.Systolic);
        back();
        assertEquals(SCREEN_TYPE.HISTORY, screen());

        tap(R.drawable.transfer_in);                      // the manual entry page
        assertEquals(SCREEN_TYPE.SAVE, screen());
        assertSame(KiSave.class, page("savePage").getClass());
        assertEquals(3, a.getListView().getAdapter().getCount());  // record, date, time
        back();
        assertEquals(SCREEN_TYPE.HISTORY, screen());

        tap(R.drawable.delete);
        assertEquals(SCREEN_TYPE.DELETE, screen());
        assertSame(KiDelete.class, page("deletePage").getClass());
        tapRow(1);                                        // tick the middle reading
        tap(R.drawable.delete);
        MyDialog.btnOK.performClick();
        Host.run(500);
        settle();
        assertEquals(SCREEN_TYPE.HISTORY, screen());
        assertEquals(2, a.getListView().getAdapter().getCount());
        assertEquals(ids[2], ((DataBank) a.getListView().getAdapter().getItem(0)).getId());
        assertEquals(ids[0], ((DataBank) a.getListView().getAdapter().getItem(1)).getId());

        tap(R.drawable.transfer_in);                      // an entry on the manual page is stored
        ProductRef.calendar = null;
        ProductRef.Systolic = 371;
        ProductRef.Diastolic = 998;
        tap(R.drawable.ok);
        assertEquals(SCREEN_TYPE.HISTORY, screen());
        assertEquals(3, a.getListView().getAdapter().getCount());
        back();
        assertEquals(SCREEN_TYPE.MAIN, screen());
    }

    /**
     * Scale: KB's manual entry page shows the moment it starts at (now on a new
     * install); a date picked on it is shown and is the moment its OK stores.
     */
    @Test
    public void kbSavePageShowsAndStoresThePickedDate() throws Exception {
        ProductRef.userId = 0;
        ProductRef.calendar = null;
        openMain(PID.KB);
        tap(R.drawable.view_history);
        tap(R.drawable.transfer_in);
        // each page's list comes after the rebuild
        assertTrue(Run.until(() -> a.getListAdapter() instanceof KsSave.ListAdapter, 4000));
        java.text.DateFormat shown = android.text.format.DateFormat.getDateFormat(a);
        int date = KsSave.ITEM.DATE.ordinal();
        assertEquals(shown.format(new Date()), rowText(date));

        tapRow(date);
        MyDialog.wheel1.setCurrentItem(4);                // a year back, 10 February
        MyDialog.wheel2.setCurrentItem(1);
        MyDialog.wheel3.setCurrentItem(9);
        Object list = a.getListAdapter();
        MyDialog.btnOK.performClick();
        settle();
        assertTrue(Run.until(() -> a.getListAdapter() != list, 4000));
        Calendar picked = Calendar.getInstance();
        picked.set(picked.get(Calendar.YEAR) - 1, Calendar.FEBRUARY, 10);
        assertEquals(shown.format(picked.getTime()), rowText(date));

        tap(R.drawable.ok);
        assertEquals(SCREEN_TYPE.HISTORY, screen());
        assertTrue(Run.until(() -> !(a.getListAdapter() instanceof KsSave.ListAdapter), 4000));
        DataBank stored = (DataBank) a.getListAdapter().getItem(0);
        assertEquals(shown.format(picked.getTime()), shown.format(new Date(stored.getDatetime())));
    }

    private String rowText(int pos) {
        ListView lv = a.getListView();
        return ((android.widget.TextView) lv.getAdapter().getView(pos, null, lv)
                .findViewById(R.id.TextViewAlarmTime)).getText().toString();
    }
}
