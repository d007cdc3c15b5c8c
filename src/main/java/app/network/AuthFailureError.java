/*
 * Checked exception, with a message only, that HttpRequest's headers() and body() declare.
 */
package app.network;

/**
 * A request's headers or body could not be had for want of authorisation.
 */
public class AuthFailureError extends Exception {

    public AuthFailureError(String message) {
        super(message);
    }
}
