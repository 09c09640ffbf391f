package evvavik.bar;

import com.evvavik.dev.R;

import evvavik.PID;
import evvavik.SCREEN_TYPE;

public interface SubFunctionBar {
    // Indexed by product (PID ordinal, KP to HEALTH_CARD), screen (SCREEN_TYPE ordinal) and slot;
    // each slot holds one {drawable, FuncBtnHandler type} pair. No screen puts a button here by
    // default: the pages that need one set it through FuncBtnHandler.
    int[][][][] funcBarGroup = Table.emptyBars(PID.NULL.ordinal(), SCREEN_TYPE.values().length);

    final class Table {
        private Table() {
        }

        static int[][][][] emptyBars(int products, int screens) {
            int[][][][] bars = new int[products][screens][5][];
            for (int[][][] product : bars) {
                for (int[][] screen : product) {
                    for (int slot = 0; slot < screen.length; slot++) {
                        screen[slot] = new int[]{R.drawable.function_empty, 0};
                    }
                }
            }
            return bars;
        }
    }
}
