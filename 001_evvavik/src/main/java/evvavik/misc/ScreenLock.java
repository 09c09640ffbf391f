/*
 * Two helpers share an activity context: setWakeLock keeps the screen on, and lockCamera fixes the
 * activity to its current orientation while matching the camera preview rotation. The wake lock is
 * created lazily and set to null on release, so each open after a close builds a fresh one.
 */
package evvavik.misc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.PowerManager;
import android.view.Surface;
import android.view.WindowManager;

public class ScreenLock {
    private PowerManager.WakeLock mWakeLock = null;
    Context context;

    public ScreenLock(Context ctx) {
        this.context = ctx;
    }

    public void setWakeLock(boolean open, int timeOut) {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SimpleTimer");
            // Without reference counting, one release frees the lock however many acquire calls
            // came before it.
            mWakeLock.setReferenceCounted(false);
        }
        if (open) {
            // timeOut is in minutes. A value of 0 or less holds the lock until it is released,
            // while 5 acquires it for 300000 ms.
            if (timeOut < 1)
                this.mWakeLock.acquire();
            else
                this.mWakeLock.acquire(timeOut * 60000);
        } else {
            if (this.mWakeLock.isHeld())
                this.mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * The context must be an Activity, because the last step casts it to set the requested
     * orientation.
     */
    public void lockCamera(Camera camera) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int orientation = context.getResources().getConfiguration().orientation;

        int result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Portrait with rotation 0 or 270 keeps portrait and a 90° preview; otherwise it gives
        // reverse portrait and 270°. Landscape with rotation 0 or 90 gives landscape and 0°;
        // otherwise reverse landscape and 180°. Any other orientation locks landscape and leaves
        // the camera as it is.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotation == Surface.ROTATION_0
                        || rotation == Surface.ROTATION_270) {
                    camera.setDisplayOrientation(90);
                } else {
                    result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    camera.setDisplayOrientation(270);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0
                        || rotation == Surface.ROTATION_90) {
                    camera.setDisplayOrientation(0);
                    result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    camera.setDisplayOrientation(180);
                }
                break;
            default:
                result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
        }
        ((Activity) context).setRequestedOrientation(result); // 就鎖在此螢幕方向
    }
}
