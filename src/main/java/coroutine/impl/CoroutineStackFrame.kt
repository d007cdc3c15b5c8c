package coroutine.impl

typealias CoroutineStackFrame = kotlin.coroutines.jvm.internal.CoroutineStackFrame
