package evvavik.bar;

import com.evvavik.dev.R;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.pub.FuncBtnHandler;

public interface SubFunctionBar {
    // Indexed by product (PID ordinal, KP to HEALTH_CARD), screen (SCREEN_TYPE ordinal) and slot;
    // each slot holds one {drawable, FuncBtnHandler type} pair. The frame dispatches a press on
    // the drawable id. The settings pages share one row of tabs (the page shown is disabled), the
    // history pages lead to delete, filter, manual entry and upload, results can be deleted and
    // sent, the save, filter and product selector pages have a confirm, KI's calendar turns its
    // month. Other slots are empty; pages may set them through FuncBtnHandler.
    int[][][][] funcBarGroup = Table.bars(PID.NULL.ordinal(), SCREEN_TYPE.values().length);

    final class Table {
        private Table() {
        }

        private static final int HIDDEN = FuncBtnHandler.TYPE_HIDEEN;
        private static final int NORMAL = FuncBtnHandler.TYPE_NORMAL;
        private static final int DISABLE = FuncBtnHandler.TYPE_DISABLE;

        private static final int[] SETTING_TABS = {R.drawable.language, R.drawable.view_list_user,
                R.drawable.view_list_email, R.drawable.view_list_sms, R.drawable.view_connect};
        private static final SCREEN_TYPE[] SETTING_PAGES = {SCREEN_TYPE.LANGUAGE, SCREEN_TYPE.USERID,
                SCREEN_TYPE.EMAIL, SCREEN_TYPE.SMS, SCREEN_TYPE.BLE_SETTING};

        static int[][][][] bars(int products, int screens) {
            int[][][][] bars = new int[products][screens][5][];
            for (int p = 0; p < products; p++) {
                for (int s = 0; s < screens; s++) {
                    for (int slot = 0; slot < 5; slot++) {
                        bars[p][s][slot] = new int[]{R.drawable.function_empty, HIDDEN};
                    }
                    fill(p, SCREEN_TYPE.values()[s], bars[p][s]);
                }
            }
            return bars;
        }

        private static boolean has(int product, PID... pids) {
            for (PID pid : pids) {
                if (pid.ordinal() == product) {
                    return true;
                }
            }
            return false;
        }

        private static void fill(int product, SCREEN_TYPE screen, int[][] row) {
            switch (screen) {
                case LANGUAGE:
                case OTHER_LANG:
                case USERID:
                case EMAIL:
                case SMS:
                case BLE_SETTING:
                case WECHAT:
                case LINE:
                case NOTIFICATIONS:
                    for (int slot = 0; slot < 5; slot++) {
                        boolean shown = SETTING_PAGES[slot] == screen
                                || (screen == SCREEN_TYPE.OTHER_LANG && SETTING_PAGES[slot] == SCREEN_TYPE.LANGUAGE);
                        row[slot] = new int[]{SETTING_TABS[slot], shown ? DISABLE : NORMAL};
                    }
                    break;
                case TOP_USERID:
                    row[4] = new int[]{R.drawable.camerareaduser, NORMAL};
                    break;
                case HISTORY:
                case HISTORY1:
                case HISTORY2:
                case HISTORY3:
                case HISTORY4:
                    // Only products that have the page behind a button get it.
                    if (has(product, PID.KP, PID.KD, PID.KG, PID.KI, PID.KE, PID.KB, PID.OUWATCH, PID.HOSPITAL)) {
                        row[0] = new int[]{R.drawable.delete, NORMAL};
                    }
                    if (has(product, PID.KP, PID.KD, PID.KG, PID.KI, PID.KE, PID.KL, PID.KB, PID.OUWATCH)) {
                        row[1] = new int[]{R.drawable.view_list_date, NORMAL};
                    }
                    if (has(product, PID.KP, PID.KD, PID.KG, PID.KI, PID.KE, PID.KB, PID.HOSPITAL)) {
                        row[2] = new int[]{R.drawable.transfer_in, NORMAL};
                    }
                    if (has(product, PID.KP, PID.KD, PID.KI, PID.KE)) {
                        row[3] = new int[]{R.drawable.updatetocloud, NORMAL};
                    }
                    if (has(product, PID.KD, PID.KI)) {
                        row[4] = new int[]{R.drawable.view_day, NORMAL};
                    }
                    break;
                case DELETE:
                    row[4] = new int[]{R.drawable.delete, NORMAL};
                    break;
                case SAVE:
                case FILTER:
                case PRODUCT_SELECTOR:
                    row[4] = new int[]{R.drawable.ok, NORMAL};
                    break;
                case CALENDAR_PAGE:
                    // KD's month buttons are on its bottom bar (MainFunctionBar), KI's bottom bar
                    // holds its product buttons.
                    if (has(product, PID.KI)) {
                        row[0] = new int[]{R.drawable.prev, NORMAL};
                        row[4] = new int[]{R.drawable.next, NORMAL};
                    }
                    break;
                case DATA_TO_SERVER:
                    row[4] = new int[]{R.drawable.updatetocloud, NORMAL};
                    break;
                case HISTORY_TO_RESULT:
                    row[0] = new int[]{R.drawable.delete, NORMAL};
                    row[3] = new int[]{R.drawable.function_email_send, NORMAL};
                    row[4] = new int[]{R.drawable.function_sms_send, NORMAL};
                    break;
                case RESULT:
                    row[3] = new int[]{R.drawable.function_email_send, NORMAL};
                    row[4] = new int[]{R.drawable.function_sms_send, NORMAL};
                    break;
                default:
                    break;
            }
        }
    }
}
