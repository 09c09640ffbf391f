package evvavik.ou21010518;

import android.os.HandlerThread;

/**
 * A message thread that is already running when built, so getLooper() can be handed to a Handler
 * straight away (getLooper waits until the looper is prepared). quit() ends it.
 */
public class WorkerThread extends HandlerThread {

    public WorkerThread(String name) {
        super(name);
        start();
    }
}
