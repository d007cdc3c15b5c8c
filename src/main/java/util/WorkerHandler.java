/*
 * A Handler on a given Looper. Tasks called from that looper's thread run synchronously, and the
 * rest queue behind pending messages.
 */
package util;

import android.os.Handler;
import android.os.Looper;

public class WorkerHandler extends Handler {

    public WorkerHandler(Looper looper) {
        super(looper);
    }

    /**
     * Runs at once on this handler's own thread, else posts.
     */
    public void execute(Runnable runnable) {
        if (Looper.myLooper() == getLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
