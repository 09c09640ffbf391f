package evvavik.ui.measure;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.MotionEvent;

import evvavik.com.mainpage.EvvaVikActivity;

/**
 * Base of the measure pages. The activity keeps one page per product, calls POSInit and paintInit
 * when the measure screen is built, doDraw on every frame, and forwards the service messages of
 * the measure screen to the device callbacks.
 */
public abstract class MeasurePage
{
    protected Context mContext;

    public MeasurePage(Context context)
    {
        mContext = context;
    }

    // scales even indices by scaleX and odd indices by scaleY
    protected int[] scalePos(int[][] pos, int index, float scaleX, float scaleY)
    {
        int[] ret = new int[pos[index].length];
        for (int i = 0; i < pos[index].length; i++) {
            ret[i] = (int) (pos[index][i] * ((i % 2 == 0) ? scaleX : scaleY));
        }
        return ret;
    }

    public abstract void POSInit(int orientation, float scaleX, float scaleY, int listLength, int listHeight);

    public abstract void paintInit(Typeface typeface);

    public abstract void doDraw(Activity activity, Canvas canvas);

    /**
     * The device callbacks do nothing here; a page overrides the ones its device sends.
     */
    public void handsetDetectFunction(EvvaVikActivity activity, Messenger messenger, Message msg) throws RemoteException
    {}

    public void busIdelFunction(EvvaVikActivity activity, Messenger messenger, Message msg) throws RemoteException
    {}

    public void dataEncoderFunction(EvvaVikActivity activity, Messenger messenger, Message msg) throws RemoteException
    {}

    public void audioErrFunction(EvvaVikActivity activity, Messenger messenger, Message msg)
    {}

    /**
     * The button rects are null when a page has no such button; the activity skips a null rect.
     */
    public Rect startStopBtnRccts()
    {
        return null;
    }

    public Rect modeBtnRccts()
    {
        return null;
    }

    public Rect smsBtnRccts()
    {
        return null;
    }

    public Rect emailBtnRccts()
    {
        return null;
    }

    public Rect speakBtnRccts()
    {
        return null;
    }

    public void onTouchEvent(MotionEvent event)
    {}
}
