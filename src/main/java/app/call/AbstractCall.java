/*
 * Runs a call on the caller's thread. execute asks the strategy for one try at a time and decodes
 * each reply with the subclass's decodeResponse. It stops on the first success, or when the try
 * limit or the retry policy ends it. execute stores the listener so that dispatchError can reach
 * it later. setStrategy must come before execute, and a null retry policy means no retry.
 */
package app.call;

import app.exception.RpcException;
import app.strategy.RetryPolicy;
import app.strategy.RetryStrategy;
import app.transport.RequestSpec;
import app.transport.ResponseWrapper;
import logging.AppLog;

/**
 * A call that its strategy sends; {@link #execute} tells its listener the parsed response or the
 * error.
 */
public abstract class AbstractCall<Rsp> {

    public static final int DEFAULT_TIMEOUT_MILLIS = 10000;
    public static final int DEFAULT_RETRY_TIMES = 1;

    public RetryStrategy<?, ?> strategy;
    public RetryPolicy retryPolicy;
    public Listener<Rsp> listener;

    public interface Listener<Rsp> {
        void onResponse(Rsp response);

        void onError(RpcException error);
    }

    public void setStrategy(RetryStrategy<?, ?> strategy) {
        this.strategy = strategy;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public String getDescription() {
        return getClass().getSimpleName();
    }

    public int getTimeoutMillis() {
        return DEFAULT_TIMEOUT_MILLIS;
    }

    public int getRetryTimes() {
        return DEFAULT_RETRY_TIMES;
    }

    public abstract Class<? extends Rsp> getResponseClass();

    public abstract Rsp decodeResponse(ResponseWrapper data) throws RpcException;

    public abstract void onError(RpcException e, RetryStrategy<?, ?> strategy);

    /**
     * Sends this call (a RequestSpec) by its strategy, on the caller's thread. A failed try is tried
     * again while the strategy's tries for getRetryTimes() last and the retry policy agrees; the last
     * failure goes to onError.
     */
    public void execute(Listener<Rsp> listener) {
        this.listener = listener;
        // Read once, so a setStrategy during the loop can't switch transport between tries.
        RetryStrategy<?, ?> strategy = this.strategy;
        for (int tries = 1; ; tries++) {
            try {
                // A decode failure also throws RpcException, so it meets the same retry check as a
                // transport failure.
                listener.onResponse(decodeResponse(strategy.send((RequestSpec) this)));
                return;
            } catch (RpcException e) {
                // The limit is checked first, so the policy, which may sleep, isn't asked after
                // the last try. With defaults, HttpStrategy allows 2 tries: try 1 fails and the
                // policy agrees; try 2 fails, 2 >= 2, so onError runs.
                if (tries >= strategy.getMaxTries(getRetryTimes()) || retryPolicy == null || !retryPolicy.retry(e, tries)) {
                    onError(e, strategy);
                    return;
                }
            }
        }
    }

    /**
     * Hands the error to the caller's listener, logging it first when report is set.
     */
    public void dispatchError(RpcException error, boolean report) {
        if (report) {
            AppLog.warnFormat(this, "%s failed(%d): %s", getDescription(), error.getCode(), error.getMessage());
        }
        // With no listener yet stored by execute, the error is at most logged.
        if (listener != null) {
            listener.onError(error);
        }
    }
}
