/*
 * Installs a process-wide uncaught exception handler. It reports the crash, logs and flushes the
 * throwable, then hands off to whatever handler was the default before.
 */
package app.bootstrap;

import logging.AppLog;
import logging.LogWriter;

/**
 * Uncaught Exception Handler
 */
public class UncaughtExceptionHelper {

    public static void init() {
        AppLog.info("UEH", "init UEH");
        Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtHandler());
    }

    public static class DefaultUncaughtHandler implements Thread.UncaughtExceptionHandler {
        public final String tag = "MyUEH";
        public Thread.UncaughtExceptionHandler defaultHandler;

        public DefaultUncaughtHandler() {
            // The handler is built before init calls setDefaultUncaughtExceptionHandler, so this
            // captures the earlier default handler and not itself.
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            reportCrash();

            if (ex != null) {
                AppLog.error(ex);
            }
            // Flushing before the earlier handler takes over gets the buffered log lines written
            // first.
            LogWriter.flush();

            // 交给默认的处理器处理程序异常
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    public static void reportCrash() {
        onCrash();
    }

    public static void onCrash() {

    }
}
