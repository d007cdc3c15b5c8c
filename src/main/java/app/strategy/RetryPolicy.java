package app.strategy;

import app.exception.RpcException;

/**
 * Decides whether a failed try is tried again.
 */
public interface RetryPolicy {

    /**
     * @param tries how many tries have been made
     */
    boolean retry(RpcException error, int tries);
}
