/*
 * Converts between a Result and a raw state object. A failure becomes CompletedExceptionally. A
 * success becomes its bare value or, when there is a handler, CompletedWithUndeliveredElement.
 * Failures gain recovered stack frames only in debug mode.
 */
package app.coroutines

import app.config.StackTraceRecovery
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.CancellableContinuation

/**
 * Turns a completion state back into a [Result]. A failure gets its stack trace recovered when debug mode is on
 * and the continuation is a stack frame.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> recoverResult(state: Any?, uCont: Continuation<T>): Result<T> =
    if (state is CompletedExceptionally)
        /**
         * Recovery changes the cause itself, so the state's stored cause also carries the added
         * frames afterwards.
         */
        Result.failure(if (DebugMode.isEnabled() && uCont is CoroutineStackFrame) StackTraceRecovery.recoverStackTrace(state.cause, uCont) else state.cause)
    else
        Result.success(state as T)

/**
 * Converts a Result into a completion state. A failure wins, and the undelivered-element handler
 * is kept only on success. Without a handler the bare value is the state, so a null success stays
 * null.
 */
internal fun <T> withUndeliveredElement(state: Result<T>, undeliveredElement: ((Throwable) -> Unit)? = null): Any? {
    val exception = state.exceptionOrNull()
    return when {
        exception != null -> CompletedExceptionally(exception)
        // getOrNull gives the success value here, which may be null.
        undeliveredElement != null -> CompletedWithUndeliveredElement(state.getOrNull(), undeliveredElement)
        else -> state.getOrNull()
    }
}

/**
 * The reverse of recoverResult. Recovery here uses the caller continuation, and only when debug
 * mode is on and the caller is a stack frame.
 */
internal fun <T> toState(result: Result<T>, caller: CancellableContinuation<*>): Any? {
    val exception = result.exceptionOrNull()
    if (exception != null) return CompletedExceptionally(if (DebugMode.isEnabled() && caller is CoroutineStackFrame) StackTraceRecovery.recoverStackTrace(exception, caller) else exception)
    // Only the bare value is returned, so recoverResult turns a null state back into
    // Result.success(null).
    return result.getOrNull()
}
