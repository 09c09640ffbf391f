/*
 * Runs a render loop on its own thread. On each pass where ProductRef.isActRunning is set, it
 * locks the holder's canvas, has the owning SurfaceDrawActivity draw into it, posts the canvas and
 * then sleeps sleepSpan milliseconds; free() ends the loop.
 */
package evvavik.ou21010518;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import evvavik.com.mainpage.ProductRef;

public class SurfaceDrawThread extends Thread {
    SurfaceDrawActivity fatherList;
    SurfaceHolder surfaceHolder;

    /**
     * Volatile so that a free() call from another thread is seen by the loop.
     */
    volatile boolean flag;
    boolean flagList;

    int sleepSpan = 1000;

    public SurfaceDrawThread(SurfaceDrawActivity fatherList,SurfaceHolder surfaceHolder)
    {
        this.fatherList = fatherList;
        this.surfaceHolder = surfaceHolder;
        flag = true;
        flagList = true;
    }

    public void setProcessTime(int span){
        this.sleepSpan = span;
    }

    @Override
    public void run() {
        Canvas c = null;
        while(flag){
            // When isActRunning is false the loop neither draws nor sleeps, so it repeats this
            // check without pausing until the flag changes or free() is called.
            if(ProductRef.isActRunning) {
                try {
                    c = surfaceHolder.lockCanvas(null);
                    synchronized (surfaceHolder) {
                        fatherList.doDraw(c);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // lockCanvas can return null while the surface is not ready; doDraw then
                    // receives null, and posting is skipped.
                    if (c != null) {
                        surfaceHolder.unlockCanvasAndPost(c);
                    }
                }
                SystemClock.sleep(sleepSpan);
            }
        }
    }

    public void free(){
        flag = false;
    }
}
