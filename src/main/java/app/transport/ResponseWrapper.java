/*
 * Holder that RetryStrategy.send fills with a PayloadData for decodeResponse.
 */
package app.transport;

/**
 * A reply as a transport hands it on: its payload (a PayloadData).
 */
public class ResponseWrapper {

    public Object payload;

    public ResponseWrapper(Object payload) {
        this.payload = payload;
    }
}
