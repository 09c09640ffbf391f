package evvavik.bar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evvavik.dev.R;

import org.junit.Test;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.pub.FuncBtnHandler;

public class SubFunctionBarTest {

    private static int[][] row(PID pid, SCREEN_TYPE screen) {
        return SubFunctionBar.funcBarGroup[pid.ordinal()][screen.ordinal()];
    }

    /** Each settings page disables its own tab and keeps the other tabs pressable. */
    @Test
    public void settingsTabsDisableThePageShown() {
        int[][] sms = row(PID.KD, SCREEN_TYPE.SMS);
        assertArrayEquals(new int[]{R.drawable.view_list_sms, FuncBtnHandler.TYPE_DISABLE}, sms[3]);
        assertArrayEquals(new int[]{R.drawable.language, FuncBtnHandler.TYPE_NORMAL}, sms[0]);
        // the other-language list belongs to the language tab
        assertEquals(FuncBtnHandler.TYPE_DISABLE, row(PID.KP, SCREEN_TYPE.OTHER_LANG)[0][1]);
    }

    /** History buttons only lead to pages the product has: no delete page for the lock. */
    @Test
    public void historyButtonsFollowTheProductsPages() {
        assertArrayEquals(new int[]{R.drawable.delete, FuncBtnHandler.TYPE_NORMAL}, row(PID.KP, SCREEN_TYPE.HISTORY)[0]);
        assertEquals(FuncBtnHandler.TYPE_HIDEEN, row(PID.KL, SCREEN_TYPE.HISTORY)[0][1]);
        assertEquals(FuncBtnHandler.TYPE_HIDEEN, row(PID.KG, SCREEN_TYPE.HISTORY)[3][1]);
        assertEquals(R.drawable.view_day, row(PID.KD, SCREEN_TYPE.HISTORY2)[4][0]);
        assertEquals(FuncBtnHandler.TYPE_HIDEEN, row(PID.KP, SCREEN_TYPE.MEASURE)[0][1]);
    }
}
