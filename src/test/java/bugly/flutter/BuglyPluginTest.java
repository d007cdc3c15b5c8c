/*
 * Drives BuglyPlugin and the BuglyApi channel code over a BinaryMessenger as the Dart side would.
 * The static call encodes a positional argument list with BuglyApi's codec on a channel named
 * after the method and waits for the reply: a one-element list on success, three entries on error,
 * null when no handler answers. One test checks each call's effect on CrashReport and the log and
 * that detaching removes every handler; the other installs a proxy BuglyApi to see the decoded
 * arguments and the error reply.
 */
package bugly.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

@RunWith(RobolectricTestRunner.class)
public class BuglyPluginTest {

    final Application app = RuntimeEnvironment.getApplication();
    final BinaryMessenger messenger = new BinaryMessenger();
    Thread.UncaughtExceptionHandler before;

    @Before
    public void keepHandler() {
        before = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHandler() {
        // Bugly makes itself the JVM-wide handler, which exits the JVM on a later exception
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    List<Object> call(String name, Object... args) throws Exception {
        return call(messenger, name, args);
    }

    /**
     * Sends a call as Dart does, a positional list through the codec, from a thread of its own;
     * its reply, or TimeoutException after 10 s.
     */
    @SuppressWarnings("unchecked")
    public static List<Object> call(BinaryMessenger messenger, String name, Object... args) throws Exception {
        CompletableFuture<Object> reply = new CompletableFuture<>();
        // A new daemon thread per call, so a handler that holds the sender, as testANRCrash may,
        // strands only that thread and does not keep the JVM alive.
        Thread sender = new Thread(() -> new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.FlutterBuglyApi." + name,
                BuglyApi.Companion.getCodec()).send(Arrays.asList(args), reply::complete));
        sender.setDaemon(true);
        sender.start();
        // Waits at most 10 seconds, then throws TimeoutException.
        return (List<Object>) reply.get(10, TimeUnit.SECONDS);
    }

    /**
     * A successful call with no result replies with a list holding one null.
     */
    static final List<Object> OK = Collections.singletonList(null);

    @Test
    public void channelCallsReachBuglyUntilDetached() throws Exception {
        BuglyPlugin plugin = new BuglyPlugin();
        plugin.testCrash();
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(app, messenger);
        plugin.onAttachedToEngine(binding);

        assertEquals(OK, call("initCrashReport", "app-1", true));
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertNotNull(CrashReport.getContext());
        String appId = CrashReport.getAppID();
        assertEquals(OK, call("initCrashReport", "app-2", false));
        // A second initCrashReport with another id keeps the first app id.
        assertEquals(appId, CrashReport.getAppID());
        assertEquals(OK, call("setUserSceneTag", 7));
        assertEquals(7, CrashReport.getUserSceneTagId(app));
        assertEquals(OK, call("setUserSceneTag", 5000000000L));
        // The Long is cut to int: 5000000000 minus 2^32 gives 705032704, the tag read back.
        assertEquals((int) 5000000000L, CrashReport.getUserSceneTagId(app));
        assertEquals(OK, call("setDeviceID", "device-9"));
        assertEquals("device-9", CrashReport.getDeviceID(app));
        assertEquals(OK, call("setAppChannel", "store"));
        assertEquals("store", CrashReport.getAppChannel());
        assertEquals(OK, call("setDeviceModel", "Pixel"));
        assertEquals(OK, call("postException", "message", "detail"));

        // Levels 0 to 4 map in order to these priorities, read back through Robolectric's
        // ShadowLog.
        int[] priorities = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        for (int level = 0; level < 5; level++) {
            ShadowLog.clear();
            assertEquals(OK, call("printBuglyLog", level, "dart", "line " + level));
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("dart").get(0);
            assertEquals(priorities[level], item.type);
            assertEquals("line " + level, item.msg);
        }
        ShadowLog.clear();
        // Level 5 has no mapping: the reply names NullPointerException and nothing is logged.
        assertEquals("NullPointerException", call("printBuglyLog", 5, "dart", "never").get(0));
        assertTrue(ShadowLog.getLogsForTag("dart").isEmpty());

        // testCrash sends no reply, so call returns null; testNativeCrash replies normally.
        assertNull(call("testCrash"));
        assertEquals(OK, call("testNativeCrash"));

        plugin.onDetachedFromEngine(binding);
        for (String name : Arrays.asList("initCrashReport", "setDeviceID", "setDeviceModel", "setAppChannel",
                "setUserSceneTag", "postException", "printBuglyLog", "testCrash", "testNativeCrash", "testANRCrash")) {
            // After detach every channel returns null, whatever the arguments.
            assertNull(name, call(name, "x"));
        }
    }

    @Test
    public void argumentsArriveInOrderAndErrorsComeBackAsThreeEntries() throws Exception {
        List<String> calls = new ArrayList<>();
        BuglyApi recorder = (BuglyApi) Proxy.newProxyInstance(BuglyApi.class.getClassLoader(), new Class<?>[]{BuglyApi.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    if (method.getName().equals("testANRCrash")) {
                        throw new AssertionError("api failed");
                    }
                    return null;
                });
        BuglyApi.Companion.setUp(messenger, recorder);

        assertEquals(OK, call("postException", "message", "detail"));
        assertEquals(OK, call("setUserSceneTag", 7));
        assertEquals(OK, call("setUserSceneTag", 5000000000L));
        assertEquals(OK, call("printBuglyLog", 3, "tag", "text"));
        assertEquals(OK, call("initCrashReport", "app", true));
        assertEquals(Arrays.asList("postException[message, detail]", "setUserSceneTag[7]",
                "setUserSceneTag[5000000000]", "printBuglyLog[WARN, tag, text]", "initCrashReport[app, true]"), calls);

        List<Object> error = call("testANRCrash");
        // The entries are the exception's simple class name, its toString, and text starting with
        // its cause and stack trace.
        assertEquals(3, error.size());
        assertEquals("AssertionError", error.get(0));
        assertEquals("java.lang.AssertionError: api failed", error.get(1));
        assertTrue(((String) error.get(2)).startsWith("Cause: null, Stacktrace: java.lang.AssertionError"));
    }
}
