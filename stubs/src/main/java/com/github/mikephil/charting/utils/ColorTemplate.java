// Stand-in for MPAndroidChart (not served here): a small palette of series colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /** Five strong colours, picked so neighbouring series stay apart. */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 40, 60), Color.rgb(250, 150, 20), Color.rgb(240, 210, 40),
            Color.rgb(100, 160, 60), Color.rgb(30, 110, 190)
    };

    private ColorTemplate() {
    }
}
