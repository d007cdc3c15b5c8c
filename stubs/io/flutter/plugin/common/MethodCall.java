// Stand-in for the Flutter engine's method call (the engine is a host that can't be had here).
package io.flutter.plugin.common;

/** A call from Dart: the method's name and its arguments. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
