// Stand-in for MPAndroidChart (not served here): turns a value into the text a chart shows for it.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
