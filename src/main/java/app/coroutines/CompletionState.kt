/*
 * Wrapper states that CoroutineResult's conversions produce and read, plus the debug switch that
 * decides whether failures get stack-trace recovery.
 */
package app.coroutines

import core.Core

/** The completion state of a failure. */
internal class CompletedExceptionally(val cause: Throwable) {
    override fun toString(): String = "CompletedExceptionally[$cause]"
}

/** The completion state of a success whose element, if never delivered, goes to the handler. */
internal class CompletedWithUndeliveredElement(val result: Any?, val onUndeliveredElement: (Throwable) -> Unit)

/** Coroutine debug mode: on in a debug app. */
internal object DebugMode {
    fun isEnabled(): Boolean = Core.isDebug()
}
