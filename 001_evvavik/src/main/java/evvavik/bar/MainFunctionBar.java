/*
 * Holds a constant lookup table of drawable resource ids paired with int flags, which other code
 * reads to fill rows of five function-bar slots. There are no methods, so a caller does the lookup
 * itself: pick a group, a bar set and a row, then read slot[0] for the drawable and slot[1] for
 * the flag. Groups 0 and 1 mostly vary in which drawable fills the fifth slot. Every flag in the
 * table is 0 or 1. In the shown entries, function_empty always comes with 0, and prev and next
 * always come with 1.
 */
package evvavik.bar;

import com.evvavik.dev.R;

/**
 * The field is implicitly public, static and final, so the reference cannot be reassigned, but its
 * arrays can still be changed; a write to any cell would be seen by every reader. Example:
 * mainBarGroup[0][0][2] is the row
 * {view_measure,1},{view_history,0},{view_data,1},{view_setting,1},{kp_init,1}, so
 * mainBarGroup[0][0][2][1][0] is R.drawable.view_history and mainBarGroup[0][0][2][1][1] is 0.
 * Some rows, and the whole bar set at index 3 in both groups, are written as {} and have length 0.
 * Indexing into one throws ArrayIndexOutOfBoundsException, so a caller must check the length
 * before reading.
 */
public interface MainFunctionBar {
    // Indexed by group, bar set and row; each row holds five {drawable, state} pairs.
    int[][][][][] mainBarGroup = {
            {
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.kp_init, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.kp_init, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {},
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    }
                },
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.prev, 1}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.next, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    }
                },
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    }
                },
                {},
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    }
                },
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    }
                },
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    }
                },
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    }
                },
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {},
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}
                    },
                    {},
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {},
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {},
                    {},
                    {},
                    {},
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {},
                    {},
                    {},
                    {},
                    {},
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {},
                    {},
                    {},
                    {},
                    {}
                },
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 0}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    }
                },
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {},
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {},
                    {},
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    }
                }
            },

            {
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    }
                },
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.prev, 1}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.next, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    }
                },
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    }
                },
                {},
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    }
                },
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    }
                },
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_8170, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.device, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    }
                },
                {
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {},
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 0}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.view_measure, 1}, {R.drawable.view_history, 0}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}
                    },
                    {
                        {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}, {R.drawable.function_empty, 0}
                    }
                }
            }
    };
}
