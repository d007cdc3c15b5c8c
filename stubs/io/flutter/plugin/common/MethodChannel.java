// Stand-in for the Flutter engine's method channel types (the engine is a host that can't be had here).
package io.flutter.plugin.common;

/**
 * Lacks Flutter's invokeMethod and call handler.
 */
public final class MethodChannel {

    /** Carries a method call's outcome back to Dart. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
