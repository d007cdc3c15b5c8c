/*
 * Mutable holder of the bytes from one try, wrapped by RetryStrategy.send.
 */
package app.net;

/**
 * The bytes of a reply.
 */
public class PayloadData {

    public byte[] bytes;

    public PayloadData(byte[] bytes) {
        this.bytes = bytes;
    }
}
