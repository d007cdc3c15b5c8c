/*
 * Retry policy that blocks the calling thread between tries with a pause that grows linearly.
 */
package app.strategy;

import app.exception.RpcException;
import app.net.ConnectionException;

/**
 * Tries again after a transport failure only, waiting delayMillis times the tries made so far.
 */
public class DefaultRetryPolicy implements RetryPolicy {

    public final int delayMillis;

    public DefaultRetryPolicy(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public boolean retry(RpcException error, int tries) {
        if (!(error.getCause() instanceof ConnectionException)) {
            return false;
        }
        try {
            // Widening to long before multiplying keeps a large delay times tries from overflowing
            // int. A delay of 500 waits 500 ms before try 2 and 1000 ms before try 3.
            Thread.sleep((long) delayMillis * tries);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
