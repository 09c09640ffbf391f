/*
 * Base result page with empty drawing hooks and null button rectangles, holding the shared
 * context, text scale and text sizes that subclasses set and read.
 */
package evvavik.ui.result;

import android.app.Activity;
import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;

public class ResultPage implements ResultInterface
{
    /**
     * Static, so the activity passed to the most recently built page is used by all pages.
     */
    static Activity context;
    public static float text_Scale;

    public static int resutlTextSize;
    public static int resutlSmTextSize;

                                        
    public ResultPage(ListActivity v)
    {
        context = v;
    }

    // scales even indices by scaleX and odd indices by scaleY
    protected static int[] scalePos(int[][] pos, int index, float scaleX, float scaleY)
    {
        // For the row {65,575,45,34} with scaleX 2 and scaleY 1.5, the result is {130,862,90,51};
        // the cast truncates 862.5 to 862.
        int[] ret = new int[pos[index].length];
        for (int i = 0; i < pos[index].length; i++) {
            ret[i] = (int) (pos[index][i] * ((i % 2 == 0) ? scaleX : scaleY));
        }
        return ret;
    }

    public void POSInit(int orientation, float w, float h, int mode)
    {}

    public void paintInit(Typeface tf)
    {}

    public void doDraw (Canvas canvas,boolean drawIconOnly)
    {}

    public Rect avgBtnRccts()
    {
        return null;
    }

    public Rect Btn2Rccts()
    {
        return null;
    }

    public Rect Btn3Rccts()
    {
        return null;
    }

    public Rect Btn1Rccts()
    {
        return null;
    }
}
