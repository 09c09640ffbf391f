package evvavik.ou21010518;

import android.os.HandlerThread;

/**
 * A started looper thread for the services' and the activity's message handlers; quit() ends it.
 */
public class WorkerThread extends HandlerThread {

    public WorkerThread(String name) {
        super(name);
        start();
    }
}
