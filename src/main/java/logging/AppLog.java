/*
 * Every call ends in write, which settles the tag, adds any stack trace after a newline, then
 * hands the same text to logcat and to LogWriter's buffer. Format variants run through format
 * first, so a mismatched pattern never throws. Overloads taking a throwable always log under the
 * AppLog tag, whatever the caller is.
 */
package logging;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The app's log: each line goes to android.util.Log and to the LogWriter's file. A tag is a String
 * or an object, which stands for its class's simple name.
 */
public final class AppLog {

    public static void info(Object tag, String message) {
        write(Log.INFO, tag, message, null);
    }

    public static void infoFormat(Object tag, String format, Object... args) {
        info(tag, format(format, args));
    }

    public static void warn(Object tag, String message) {
        write(Log.WARN, tag, message, null);
    }

    public static void warnFormat(Object tag, String format, Object... args) {
        warn(tag, format(format, args));
    }

    public static void error(Throwable throwable) {
        // The message is the throwable's toString, such as "java.lang.RuntimeException: boom".
        error(throwable, String.valueOf(throwable));
    }

    public static void error(Throwable throwable, String message) {
        write(Log.ERROR, "AppLog", message, throwable);
    }

    public static void errorFormat(Object tag, String format, Object... args) {
        write(Log.ERROR, tag, format(format, args), null);
    }

    /**
     * String.format, or the format itself when the arguments don't fit it.
     */
    public static String format(String format, Object... args) {
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    static void write(int priority, Object tag, String message, Throwable throwable) {
        // A CoreUtils instance passed as tag gives "CoreUtils", and a null tag fails at getClass.
        String name = tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
        String text = throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable);
        Log.println(priority, name, text);
        LogWriter.append(priority, name, text);
    }
}
