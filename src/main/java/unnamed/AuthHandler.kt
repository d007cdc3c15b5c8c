/*
 * Declares an abstract contract of ten Flutter method-channel handlers plus reset, dispose and
 * event callbacks. It holds no state or logic, so every behaviour, including how each handler
 * answers its MethodChannel.Result, comes from a subclass.
 */
package unnamed

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

abstract class AuthHandler {
    abstract fun handleCall1(call: MethodCall, result: MethodChannel.Result)
    abstract fun handleCall2(call: MethodCall, result: MethodChannel.Result)
    abstract fun handleCall3(call: MethodCall, result: MethodChannel.Result)
    abstract fun handleCall4(call: MethodCall, result: MethodChannel.Result)
    abstract fun handleCall5(call: MethodCall, result: MethodChannel.Result)
    abstract fun handleCall6(call: MethodCall, result: MethodChannel.Result)
    abstract fun handleCall7(call: MethodCall, result: MethodChannel.Result)
    abstract fun handleCall8(call: MethodCall, result: MethodChannel.Result)
    abstract fun handleCall9(call: MethodCall, result: MethodChannel.Result)
    abstract fun handleCall10(call: MethodCall, result: MethodChannel.Result)
    abstract fun onReset()
    abstract fun onDispose()
    /**
     * The event may be null, so implementations must cope with a missing value.
     */
    abstract fun onEvent(event: String?)
}
