/*
 * Lets CoroutineResult append a coroutine's frame chain to a failure's stack trace when debug mode
 * is on.
 */
package app.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

public final class StackTraceRecovery {

    /**
     * Adds the coroutine's frames (frame, then its callers) to the end of the exception's stack
     * trace, and gives the same exception back.
     */
    public static <E extends Throwable> E recoverStackTrace(E exception, CoroutineStackFrame frame) {
        List<StackTraceElement> trace = new ArrayList<>(Arrays.asList(exception.getStackTrace()));
        for (CoroutineStackFrame f = frame; f != null; f = f.getCallerFrame()) {
            StackTraceElement element = f.getStackTraceElement();
            if (element != null) {
                trace.add(element);
            }
        }
        // The exception itself is changed, so a second call appends the frames again. Example:
        // trace [a, b] with frames x, then y, gives [a, b, x, y].
        exception.setStackTrace(trace.toArray(new StackTraceElement[0]));
        return exception;
    }
}
