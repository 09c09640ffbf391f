package evvavik.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;

/**
 * Base of a product's main page. The steps do nothing here; a page adds its own drawing after
 * calling them.
 */
public class MainPage
{
    protected Context mContext;

    public MainPage(Context context)
    {
        mContext = context;
    }

    public void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHeight)
    {}

    public void paintInit(Typeface typeface)
    {}

    public void doDraw(Activity activity, Canvas canvas)
    {}
}
