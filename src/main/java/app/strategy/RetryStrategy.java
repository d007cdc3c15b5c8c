/*
 * Base of each transport. send checks that the request's mode matches this strategy's, runs one
 * try through transmit and payloadOf, and wraps the bytes for decoding. AbstractCall.execute calls
 * send repeatedly and bounds the loop with getMaxTries.
 */
package app.strategy;

import java.io.IOException;

import app.exception.RpcException;
import app.net.ConnectionException;
import app.net.PayloadData;
import app.transport.RequestSpec;
import app.transport.ResponseWrapper;

/**
 * Sends a request's bytes by one transport, one try at a time.
 *
 * @param <Spec>  what the transport reads the request as
 * @param <Reply> what one try gets back
 */
public abstract class RetryStrategy<Spec extends RequestSpec, Reply> {

    /**
     * The request mode this strategy serves (RequestSpec.getRequestMode()).
     */
    public int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * One try; a transport failure throws IOException.
     */
    protected abstract Reply transmit(Spec spec) throws IOException;

    protected abstract byte[] payloadOf(Reply reply) throws IOException;

    /**
     * The first try and then one for each retry; a negative retryTimes gives no retry.
     */
    public int getMaxTries(int retryTimes) {
        // Example: retryTimes 1 gives 2 tries, 0 gives 1, and -3 also gives 1.
        return 1 + Math.max(0, retryTimes);
    }

    /**
     * One try. A transport failure becomes an RpcException with code 0 and a ConnectionException
     * as its cause.
     */
    @SuppressWarnings("unchecked")
    public ResponseWrapper send(RequestSpec spec) throws RpcException {
        if (spec.getRequestMode() != mode) {
            // This failure carries code -1 and no ConnectionException cause, so DefaultRetryPolicy
            // won't retry it.
            throw new RpcException(-1, "request mode " + spec.getRequestMode() + " is not served by mode " + mode);
        }
        try {
            return new ResponseWrapper(new PayloadData(payloadOf(transmit((Spec) spec))));
        } catch (IOException e) {
            // Any IOException from transmit or payloadOf is caught here, including a timeout or a
            // non-2xx HTTP status.
            throw new RpcException(0, e.getMessage(), new ConnectionException(e));
        }
    }
}
