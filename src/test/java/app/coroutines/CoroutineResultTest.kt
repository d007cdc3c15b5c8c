/*
 * Tests the helpers that turn a Result into a coroutine state and back. Failures are wrapped in
 * CompletedExceptionally and keep the very same Throwable. Recovery appends the continuation's
 * stack frame to the exception only when Core.env is Debug and the continuation is a
 * CoroutineStackFrame, so each test toggles env and checks the trace.
 */
package app.coroutines

import core.Core
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.resume

class CoroutineResultTest {

    /**
     * A made-up frame whose presence in a stack trace shows that recovery added it.
     */
    private val frame = StackTraceElement("Caller", "run", "Caller.kt", 7)

    /** A continuation that is also a stack frame, with one frame of its own. */
    private val stackFrame = object : Continuation<Int?>, CoroutineStackFrame {
        override val context = EmptyCoroutineContext
        override fun resumeWith(result: Result<Int?>) {}
        override val callerFrame: CoroutineStackFrame? = null
        override fun getStackTraceElement() = frame
    }

    /**
     * Tests below set Debug, and restoring Release keeps that shared static from leaking into
     * other tests.
     */
    @After
    fun resetEnv() {
        Core.env = Core.Env.Release
    }

    @Test
    fun withUndeliveredElementGivesEachState() {
        // Without a handler a value comes back bare, null included. With a handler it is wrapped
        // with both kept, and a failure becomes CompletedExceptionally whatever the handler.
        val handler: (Throwable) -> Unit = {}
        assertEquals(5, withUndeliveredElement(Result.success(5)))
        assertNull(withUndeliveredElement(Result.success(null)))
        val kept = withUndeliveredElement(Result.success(5), handler) as CompletedWithUndeliveredElement
        assertEquals(5, kept.result)
        assertSame(handler, kept.onUndeliveredElement)
        val boom = IllegalStateException("boom")
        assertSame(boom, (withUndeliveredElement(Result.failure<Int>(boom), handler) as CompletedExceptionally).cause)
    }

    @Test
    fun recoverResultAddsFramesOnlyInDebugForStackFrames() {
        assertEquals(Result.success<Int?>(5), recoverResult(5, stackFrame))
        assertEquals(Result.success<Int?>(null), recoverResult<Int?>(null, stackFrame))

        val released = RuntimeException("release")
        assertSame(released, recoverResult(CompletedExceptionally(released), stackFrame).exceptionOrNull())
        // In Release the same exception returns with no frame added.
        assertTrue(frame !in released.stackTrace)

        Core.env = Core.Env.Debug
        val debugged = RuntimeException("debug")
        assertSame(debugged, recoverResult(CompletedExceptionally(debugged), stackFrame).exceptionOrNull())
        // In Debug the frame is appended as the last trace element.
        assertEquals(frame, debugged.stackTrace.last())

        val plain = RuntimeException("plain continuation")
        // A plain Continuation is no CoroutineStackFrame, so nothing is added even though Debug is
        // still set.
        val notAFrame = Continuation<Int>(EmptyCoroutineContext) {}
        recoverResult(CompletedExceptionally(plain), notAFrame)
        assertTrue(frame !in plain.stackTrace)
    }

    @Test
    fun toStateWrapsFailuresAndRecoversThroughTheCaller() = runBlocking {
        Core.env = Core.Env.Debug
        val boom = RuntimeException("boom")
        val depth = boom.stackTrace.size
        // suspendCancellableCoroutine supplies a real continuation from runBlocking, so recovery
        // walks genuine coroutine frames. The trace grows only in Debug.
        val states = suspendCancellableCoroutine<List<Any?>> { cont ->
            cont.resume(listOf(toState(Result.success(3), cont), toState(Result.failure<Int>(boom), cont)))
        }
        assertEquals(3, states[0])
        assertSame(boom, (states[1] as CompletedExceptionally).cause)
        assertTrue(boom.stackTrace.size > depth)

        Core.env = Core.Env.Release
        val plain = RuntimeException("plain")
        val plainDepth = plain.stackTrace.size
        // Resuming after toState lets the coroutine finish; without it runBlocking would stay
        // suspended.
        suspendCancellableCoroutine<Unit> { cont -> toState(Result.failure<Int>(plain), cont); cont.resume(Unit) }
        assertEquals(plainDepth, plain.stackTrace.size)
    }
}
