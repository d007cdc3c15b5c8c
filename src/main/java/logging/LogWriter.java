/*
 * Each line is stored as level letter, slash, tag, colon and text, for example "I/AppLog: hi".
 * Every access to the buffer holds its monitor, and append flushes by itself once 8 KiB have
 * gathered.
 */
package logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import core.Core;

/**
 * Buffers AppLog's lines and appends them to app.log in the app's files dir.
 */
public final class LogWriter {

    public static final String FILE_NAME = "app.log";
    static final int FLUSH_SIZE = 8 * 1024;
    /**
     * Indexed by the android.util.Log priorities VERBOSE 2 through ASSERT 7, so INFO, which is 4,
     * gives 'I'.
     */
    static final char[] LEVELS = {'?', '?', 'V', 'D', 'I', 'W', 'E', 'A'};
    static final StringBuilder buffer = new StringBuilder();

    static void append(int priority, String tag, String text) {
        synchronized (buffer) {
            buffer.append(LEVELS[priority]).append('/').append(tag).append(": ").append(text).append('\n');
            if (buffer.length() >= FLUSH_SIZE) {
                flush();
            }
        }
    }

    /**
     * Writes what is buffered; it stays buffered while there is no context to find the file by.
     */
    public static void flush() {
        synchronized (buffer) {
            // Without a context the buffer keeps growing past FLUSH_SIZE, and every later append
            // tries the flush again.
            if (Core.context == null || buffer.length() == 0) {
                return;
            }
            try (Writer out = new FileWriter(new File(Core.context.getFilesDir(), FILE_NAME), true)) {
                out.append(buffer);
                // The buffer is cleared only after a successful write, so on IOException the lines
                // stay for the next flush.
                buffer.setLength(0);
            } catch (IOException e) {
                android.util.Log.w("LogWriter", "flush failed", e);
            }
        }
    }
}
