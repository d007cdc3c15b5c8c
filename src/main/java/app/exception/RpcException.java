/*
 * Checked error for a failed call. RetryStrategy gives it code 0 with a ConnectionException cause
 * for a transport failure, and code -1 for a mode mismatch.
 */
package app.exception;

/**
 * A failed call: a code (0 until one is known), a message and, for a transport failure, a cause.
 */
public class RpcException extends Exception {

    public int code;

    public RpcException(int code, String message) {
        super(message);
        this.code = code;
    }

    public RpcException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
