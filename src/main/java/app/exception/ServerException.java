/*
 * An RpcException made from just a code and a message, with no cause.
 */
package app.exception;

/**
 * The server answered with a non-zero ret.
 */
public class ServerException extends RpcException {

    public ServerException(int code, String msg) {
        super(code, msg);
    }
}
