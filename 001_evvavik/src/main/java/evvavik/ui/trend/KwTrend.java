package evvavik.ui.trend;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import evvavik.com.mainpage.ProductRef;
import evvavik.kw.KwRef;
import evvavik.pub.DataBank;
import evvavik.ui.history.KwHistory;

/**
 * OUWATCH trend. The watch stands for the product KwRef reports as current; its records (those
 * KwHistory lists) give one small line chart per reading of that product, stacked over the list
 * area (the multi-trend view). A tap on a chart shows that reading alone over the whole area; back
 * then returns to the multi-trend view (restoreMutiTrend).
 */
public class KwTrend extends TrendPage {

    private static final ValueFormatter FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return String.format(Locale.ENGLISH, "%.1f", value);
        }
    };

    private FrameLayout frame;
    private LinearLayout multiView;
    private View singleView;

    @Override
    public View getView(final Context context, int width, int height) {
        frame = new FrameLayout(context);
        multiView = new LinearLayout(context);
        multiView.setOrientation(LinearLayout.VERTICAL);
        singleView = null;
        frame.addView(multiView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        final KwRef.PRODUCT product = KwRef.getCurProduct();
        if (product == null)
            return frame;

        // Oldest first, as the charts run from left to right.
        final Vector<DataBank> records = KwHistory.loadRecords(context, null, null);
        java.util.Collections.reverse(records);

        String[] labels = seriesLabels(product);
        for (int s = 0; s < labels.length; s++) {
            final int series = s;
            LineChart chart = buildChart(context, product, records, series);
            chart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSingle(buildChart(context, product, records, series));
                }
            });
            multiView.addView(chart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        return frame;
    }

    /**
     * Back on the trend screen: with one reading shown alone, returns to the multi-trend view and
     * answers true (the back press is used up); otherwise false.
     */
    public boolean restoreMutiTrend() {
        if (singleView == null)
            return false;
        frame.removeView(singleView);
        singleView = null;
        multiView.setVisibility(View.VISIBLE);
        return true;
    }

    private void showSingle(View chart) {
        if (singleView != null)
            frame.removeView(singleView);
        singleView = chart;
        multiView.setVisibility(View.GONE);
        frame.addView(chart, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The readings charted for a product, in the units chosen in ProductRef.
     */
    static String[] seriesLabels(KwRef.PRODUCT product) {
        switch (product) {
            case KP:
                return new String[]{"Systolic", "Diastolic", "Pulse"};
            case KG:
                return new String[]{ProductRef.KGUNIT ? "Glucose (mg/dL)" : "Glucose (mmol/L)"};
            case KB:
                return new String[]{"Weight (" + ProductRef.WeiUnit[ProductRef.iWeiUnitShow] + ")", "BMI", "Fat (%)"};
            default:
                return new String[]{ProductRef.Scale ? "Temperature (\u2103)" : "Temperature (\u2109)"};
        }
    }

    /**
     * One reading of a record as charted: the stored tenths (hundredths for BBT) turned into
     * units; 0 for a reading the record lacks.
     */
    static float seriesValue(KwRef.PRODUCT product, DataBank data, int series) {
        switch (product) {
            case KP:
                return (series == 0) ? data.getSystonic() : (series == 1) ? data.getDiastonic() : data.getHeartrate();
            case KG:
                return ProductRef.KGUNIT ? data.getSystonic() : data.getDiastonic() / 10f;
            case KB:
                if (series == 0)
                    return (float) ProductRef.getWeight(data.getWeight() / 10.0);
                return ((series == 1) ? data.getBmi() : data.getFat()) / 10f;
            case BBT:
                return (ProductRef.Scale ? data.getSystonic() : data.getDiastonic()) / 100f;
            default:
                return (ProductRef.Scale ? data.getSystonic() : data.getDiastonic()) / 10f;
        }
    }

    private LineChart buildChart(Context context, KwRef.PRODUCT product, Vector<DataBank> records, int series) {
        ArrayList<String> legends = new ArrayList<String>();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        // A blank label on each side keeps the first and last points off the chart's edges.
        legends.add("");
        for (DataBank data : records) {
            float value = seriesValue(product, data, series);
            if (value == 0)
                continue;
            legends.add(data.getDate());
            entries.add(new Entry(value, legends.size() - 1));
        }
        legends.add("");

        LineDataSet set = new LineDataSet(entries, seriesLabels(product)[series]);
        set.setValueFormatter(FORMATTER);
        set.setColor(ColorTemplate.COLORFUL_COLORS[series % ColorTemplate.COLORFUL_COLORS.length]);

        LineChart chart = new LineChart(context);
        chart.setDescription(seriesLabels(product)[series]);
        chart.setData(new LineData(legends, set));
        chart.getAxisLeft().setStartAtZero(false);
        chart.getAxisLeft().setValueFormatter(FORMATTER);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setGridBackgroundColor(Color.argb(0xff, 0xC0, 0xE0, 0xB8));
        chart.invalidate();
        return chart;
    }
}
