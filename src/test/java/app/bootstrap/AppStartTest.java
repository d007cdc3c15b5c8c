/*
 * Robolectric tests of app startup. None of them calls Core.init; they check the state left by the
 * application start that Robolectric performs, then rerun AppInitializer.init under other
 * environments. They also swap in a recording ConfigProvider and chain an uncaught-exception
 * handler. Finally they drive an activity through its lifecycle to watch foreground state,
 * EventBus lock posts and service events.
 */
package app.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;

import com.tcloud.core.R;
import com.tcloud.core.app.BaseApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.rpc.ApiRequest;
import app.server.ServerConfig;
import app.service.ServiceHub;
import app.service.ServiceHubTest;
import core.Core;
import logging.LogWriter;
import state.AppStateManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsCoreAndAppliesTheEnvsSettings() {
        assertSame(RuntimeEnvironment.getApplication(), Core.context);
        assertSame(Core.context, BaseApp.gContext);
        assertEquals(Core.Env.Release, Core.getEnv());
        // Matches the shipped app.id that ConfigReaderTest also reads.
        assertEquals("10001", ApiRequest.appId);
        ServerConfig config = ServerConfig.getInstance();
        assertEquals("127.0.0.1", config.getExtraUrl());
        assertEquals(8443, config.getExtraPort());
        assertTrue(config.isHttps());

        // Assigning env and rerunning init reapplies that environment's settings to the same
        // ServerConfig instance, without restarting the app.
        Core.env = Core.Env.Debug;
        AppInitializer.init();
        assertEquals(18080, config.getExtraPort());
        assertEquals("/debug/rpc", config.getExtraPath());
        assertEquals("1", config.getExtraHeaders().get("X-Debug"));
        assertFalse(config.isHttps());
        Core.env = Core.Env.Test;
        AppInitializer.init();
        assertEquals(28081, config.getTcpPort());
        assertEquals("test", config.getExtraHeaders().get("X-Env"));
    }

    @Test
    public void prepareRunsBeforeExactlyOneApply() {
        List<String> calls = new ArrayList<>();
        AppInitializer.provider = new ConfigProvider() {
            public void prepareConfig() { calls.add("prepare"); }
            public void applyReleaseConfig() { calls.add("release"); }
            public void applyDebugConfig() { calls.add("debug"); }
            public void applyTestConfig() { calls.add("test"); }
        };
        // Env.values() is in declaration order, Debug, Test, Release, which fixes the expected
        // list: each init runs prepare, then only the apply for its own environment.
        for (Core.Env env : Core.Env.values()) {
            Core.env = env;
            AppInitializer.init();
        }
        assertEquals(Arrays.asList("prepare", "debug", "prepare", "test", "prepare", "release"), calls);
    }

    @Test
    public void deviceEnvAfterStart() {
        assertTrue(DeviceEnv.isPlatformReady);
        assertFalse(DeviceEnv.isGenymotion);
        assertEquals(Looper.getMainLooper().getThread().getId(), DeviceEnv.mainThreadId);
        assertEquals(R.string.app_name, DeviceEnv.appLabelRes);
        assertEquals(2, DeviceEnv.environmentFlag);
    }

    @Test
    public void uncaughtExceptionIsLoggedFlushedAndHandedOn() throws Exception {
        // The JVM-wide default handler is saved here and restored in finally, so later tests keep
        // theirs. The lambda records whatever reaches it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Object> handed = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.addAll(Arrays.asList(t, e)));
        try {
            // init runs after the recorder is installed, so seeing (thread, boom) in it shows the
            // helper passes on to the handler it found.
            UncaughtExceptionHelper.init();
            RuntimeException boom = new RuntimeException("boom in worker");
            Thread thread = new Thread(() -> { throw boom; });
            thread.start();
            // join returns only after the dying thread has run the uncaught handler, so the
            // assertions see its effects.
            thread.join();
            assertEquals(Arrays.asList(thread, boom), handed);
            // One short message stays under LogWriter's 8 KiB threshold, so finding it in the file
            // shows the helper flushed.
            String log = new String(Files.readAllBytes(
                    new File(Core.context.getFilesDir(), LogWriter.FILE_NAME).toPath()));
            assertTrue(log.contains("boom in worker"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Counts LifeCycleLock events from the default EventBus. The class and method are public so
     * EventBus can reach them.
     */
    public static class LockSubscriber {
        public int posts;

        @Subscribe
        public void onLock(AppLifeCycleHelper.LifeCycleLock lock) {
            posts++;
        }
    }

    @Test
    public void foregroundAndBackgroundFollowActivities() throws Exception {
        // activities that earlier tests in this sandbox left started still count
        AppLifeCycleHelper.startedActivityCount = 0;
        // The Base service is started and its worker awaited first, then events are cleared, so
        // only what the activity lifecycle triggers remains.
        ServiceHubTest.register(ServiceHubTest.Base.class);
        ServiceHub.getInstance().startService(ServiceHubTest.Base.class);
        ServiceHubTest.awaitWorker();
        ServiceHubTest.events.clear();
        LockSubscriber subscriber = new LockSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            // setup drives create, start and resume. The app turns foreground, one lock is posted,
            // Base logs in on its worker, and this activity becomes the resumed one on the stack.
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            assertTrue(AppStateManager.getInstance().isForeground());
            assertEquals(1, subscriber.posts);
            ServiceHubTest.awaitWorker();
            assertEquals(Arrays.asList("Base.login"), ServiceHubTest.events);
            assertSame(controller.get(), BaseApp.gStack.resumed);

            Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            Activity first = controller.get();
            // Rotation destroys and recreates the activity, yet foreground and the post count
            // hold, so the old instance's brief stop isn't taken as going to the background.
            controller.configurationChange(landscape);
            assertNotSame(first, controller.get());
            assertTrue(AppStateManager.getInstance().isForeground());
            assertEquals(1, subscriber.posts);

            // Stopping the only started activity turns the app background, posts a second lock and
            // leads Base to log out.
            controller.pause().stop();
            assertFalse(AppStateManager.getInstance().isForeground());
            assertEquals(2, subscriber.posts);
            ServiceHubTest.awaitWorker();
            assertEquals(Arrays.asList("Base.login", "Base.logout"), ServiceHubTest.events);
            controller.destroy();
        } finally {
            // Unregistered in finally so the subscriber doesn't keep counting in later tests.
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
