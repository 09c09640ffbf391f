/*
 * Checks that a WorkerThread's looper takes posted work straight after construction, with no
 * start() call, by posting a latch countdown and waiting for it to run.
 */
package evvavik.ou21010518;

import static org.junit.Assert.assertTrue;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkerThreadTest {

    /** The activity builds its handler on getLooper() right away: the thread must already run. */
    @Test
    public void looperRunsWithoutStart() throws Exception {
        WorkerThread thread = new WorkerThread("test worker");
        final CountDownLatch ran = new CountDownLatch(1);
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                ran.countDown();
            }
        });
        // The two-second bound turns a looper that never runs into a failure rather than a hang.
        // quit() then stops the thread so it does not outlive the test.
        assertTrue(ran.await(2, TimeUnit.SECONDS));
        thread.quit();
    }
}
