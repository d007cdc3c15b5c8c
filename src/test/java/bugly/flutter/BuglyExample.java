/*
 * Attaches BuglyPlugin to a BinaryMessenger, sends every channel method once through
 * BuglyPluginTest.call and prints each reply, then prints what CrashReport holds and what a call
 * gets after detaching. It prints instead of asserting.
 */
package bugly.flutter;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * The engine's part, on the engine stand-in: attaches the plug-in, sends each channel call as Dart
 * would and prints its reply, then detaches. Run: mvn test -Dtest=BuglyExample
 */
@RunWith(RobolectricTestRunner.class)
public class BuglyExample {

    @Test
    public void run() throws Exception {
        // Kept so the default uncaught-exception handler can be put back after each call and in
        // finally, since calls may replace it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        BinaryMessenger messenger = new BinaryMessenger();
        FlutterPlugin.FlutterPluginBinding binding =
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
        BuglyPlugin plugin = new BuglyPlugin();
        plugin.onAttachedToEngine(binding);
        try {
            List<List<Object>> calls = Arrays.asList(
                    Arrays.asList("initCrashReport", "example-app", true),
                    Arrays.asList("setUserSceneTag", 7),
                    Arrays.asList("postException", "Bad state", "#0 main (file:///main.dart:3)"),
                    Arrays.asList("printBuglyLog", 2, "dart", "hello from Dart"),
                    Arrays.asList("setDeviceID", "device-1"),
                    Arrays.asList("setDeviceModel", "Pixel"),
                    Arrays.asList("setAppChannel", "store"),
                    Arrays.asList("testCrash"),
                    Arrays.asList("testNativeCrash"),
                    Arrays.asList("testANRCrash"));
            for (List<Object> call : calls) {
                Object reply;
                try {
                    // subList drops the method name, so [setUserSceneTag, 7] sends the argument
                    // array [7].
                    reply = BuglyPluginTest.call(messenger, (String) call.get(0), call.subList(1, call.size()).toArray());
                } catch (TimeoutException e) {
                    reply = "no reply within 10 s (Bugly holds the thread to make an ANR)";
                }
                // Restored after every call, not just once, so a handler set by one call is gone
                // before the next.
                Thread.setDefaultUncaughtExceptionHandler(before);
                System.out.println(call + " -> " + reply);
            }
            System.out.println("Bugly app id " + CrashReport.getAppID() + ", device " + CrashReport.getDeviceID(binding.getApplicationContext())
                    + ", channel " + CrashReport.getAppChannel());
        } finally {
            // Detaching in finally takes the handlers off the messenger even if a call throws.
            plugin.onDetachedFromEngine(binding);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // No handler is left, so this prints null.
        System.out.println("after detach: setDeviceID -> " + BuglyPluginTest.call(messenger, "setDeviceID", "x"));
    }
}
