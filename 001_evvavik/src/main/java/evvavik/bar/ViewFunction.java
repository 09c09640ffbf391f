package evvavik.bar;

import com.evvavik.dev.R;

public interface ViewFunction {
    // Main-page views: row 2, indexed by product (PID ordinal, KP to HEALTH_CARD), lists the
    // {drawable, state} items drawn at BasicAPP.mainViewPos for that many items; item 0 is the
    // large measure button. A button is dimmed (state 0) where the activity's page tables have no
    // page behind it for the product (no measure page for KL, OUWATCH and HOSPITAL, no trend page
    // for KL and HOSPITAL, no device settings page for KL).
    // Rows 0 and 1 hold no views.
    int[][][][] mainViewGroup = {
            {},
            {},
            {
                    {{R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.kp_init, 1}},
                    {{R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}},
                    {{R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}},
                    {},
                    {{R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}},
                    {{R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}},
                    {{R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 0}},
                    {{R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}},
                    {{R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}},
                    {{R.drawable.view_measure, 0}, {R.drawable.view_history, 1}, {R.drawable.view_data, 0}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}},
                    {{R.drawable.view_measure, 1}, {R.drawable.view_history, 1}, {R.drawable.view_data, 1}, {R.drawable.view_setting, 1}, {R.drawable.view_data_set, 1}}
            }
    };
}
