/*
 * Builds the three-item error reply: the exception class name, its toString text, and its cause
 * plus stack trace.
 */
package bugly.flutter

fun errorReply(throwable: Throwable): List<Any?> {
    return errorDetails(throwable)
}

fun errorDetails(throwable: Throwable): List<Any> {
    return listOf(throwable::class.java.simpleName, throwable.toString(),
        "Cause: " + throwable.cause + ", Stacktrace: " + android.util.Log.getStackTraceString(throwable))
}
