/*
 * Marks a transport failure; DefaultRetryPolicy retries only RpcExceptions whose cause is one of
 * these.
 */
package app.net;

import java.io.IOException;

/**
 * A transport failure: the cause of the RpcException that a strategy throws.
 */
public class ConnectionException extends IOException {

    public ConnectionException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
