package evvavik.pub;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting kept on the device: an uncaught exception is written to the log, then handed to
 * the handler that was there before. Nothing is sent anywhere.
 */
public class RollbarSetup {
    private static final String TAG = "RollbarSetup";
    private static boolean installed;

    public static synchronized void init(Context context) {
        if (installed)
            return;
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final String where = context.getPackageName();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(TAG, where + " crashed in " + thread.getName(), e);
                if (previous != null)
                    previous.uncaughtException(thread, e);
            }
        });
    }
}
