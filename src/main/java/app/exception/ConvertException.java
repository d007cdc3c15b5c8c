/*
 * Checked exception that keeps the message and underlying cause of a conversion failure.
 */
package app.exception;

/**
 * A Converter could not convert its data.
 */
public class ConvertException extends Exception {

    public ConvertException(String message, Throwable cause) {
        super(message, cause);
    }
}
