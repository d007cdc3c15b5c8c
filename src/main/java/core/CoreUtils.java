/*
 * Static helpers that post events to the default EventBus and send errors to AppLog, which writes
 * both logcat and the buffered log file.
 */
package core;

import org.greenrobot.eventbus.EventBus;

import logging.AppLog;

public final class CoreUtils {

    /**
     * Hands the event to the default event bus.
     */
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Logs at error level; a bad format is logged as it stands, never thrown.
     */
    public static void reportError(String format, Object... args) {
        AppLog.errorFormat("CoreUtils", format, args);
    }

    /**
     * Formats through AppLog.format, so bad arguments keep the raw format text. The line is logged
     * under the AppLog tag, not CoreUtils.
     */
    public static void reportException(Throwable throwable, String format, Object... args) {
        AppLog.error(throwable, AppLog.format(format, args));
    }
}
