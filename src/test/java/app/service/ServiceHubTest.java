/*
 * Exercises ServiceHub with Recorder services that log every lifecycle callback to events under
 * their simple class name. register puts a class into the hub's loader so startService can find
 * it, and awaitWorker flushes the hub's worker handler so work posted earlier is logged before
 * checking. The tests cover dependency order, refused cycles and unknown keys, two threads
 * starting overlapping graphs, the lazily made worker handler, and reference counts when stopping.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServiceHubTest {

    /**
     * Synchronized because callbacks arrive from the worker thread and from extra test threads as
     * well.
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** Records its callbacks in events; each start takes a reference, each release gives one back. */
    public static class Recorder implements LifecycleService {
        Class<?> key;
        boolean running;
        int refCount;

        String name() { return getClass().getSimpleName(); }
        public void setArguments(Bundle args) { events.add(name() + ".args " + args.getString("a")); }
        public void onStart(LifecycleService... deps) {
            List<String> names = new ArrayList<>();
            // Dependencies arrive in DependsOn order, so the bracketed list records it, as in
            // Top.start[Base].
            for (LifecycleService d : deps) names.add(((Recorder) d).name());
            events.add(name() + ".start" + names);
        }
        /**
         * Each post-start adds a reference, also when an already running service is started again;
         * release takes one back.
         */
        public void onPostStart() { refCount++; events.add(name() + ".post"); }
        public void onLogin() { events.add(name() + ".login"); }
        public void release() { refCount--; events.add(name() + ".release"); }
        public void onLogout() { events.add(name() + ".logout"); }
        public void onBackground() { events.add(name() + ".background"); }
        public void onStop() { events.add(name() + ".stop"); }
        public void setKey(Class<?> key) { this.key = key; }
        public Class<?> getKey() { return key; }
        public boolean isRunning() { return running; }
        public void setRunning(boolean b) { running = b; }
        public int getRefCount() { return refCount; }
    }

    public static class Base extends Recorder {}

    @DependsOn(depend = Base.class)
    public static class Top extends Recorder {}

    @DependsOn(depend = CycleB.class)
    public static class CycleA extends Recorder {}

    @DependsOn(depend = CycleA.class)
    public static class CycleB extends Recorder {}

    /**
     * inF opens when F's start begins, inG when the first G's start begins, and xDone once X's
     * start has returned, forcing one interleaving.
     */
    static CountDownLatch inF, inG, xDone;

    static void await(CountDownLatch latch) {
        try {
            assertTrue(latch.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** F pauses inside its start until G's start has begun on another thread. */
    public static class F extends Recorder {
        public void onStart(LifecycleService... deps) { inF.countDown(); await(inG); }
    }

    /** The first G pauses inside its start until X's start is over. */
    public static class G extends Recorder {
        public void onStart(LifecycleService... deps) {
            // Only the first G start blocks; a later one finds inG at zero and returns at once.
            if (inG.getCount() > 0) { inG.countDown(); await(xDone); }
        }
    }

    @DependsOn(depend = G.class)
    public static class A extends Recorder {}

    @DependsOn(depend = {F.class, A.class})
    public static class X extends Recorder {}

    public static void register(Class<?>... keys) {
        for (Class<?> key : keys) {
            // Maps each class to its binary name in the loader's serviceNames; an unmapped key,
            // such as String, is refused by startService.
            ServiceHub.getInstance().loader.serviceNames.put(key, key.getName());
        }
    }

    /** Waits until the worker has run what was posted to it before. */
    public static void awaitWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The worker's handler runs posts in order, so when this one runs, everything posted
        // before it has run.
        ServiceHub.getInstance().getWorkerHandler().post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Before
    public void setUp() {
        events.clear();
        register(Base.class, Top.class, CycleA.class, CycleB.class);
    }

    @Test
    public void startsDependenciesFirstAndDeliversLifecycle() throws Exception {
        Bundle args = new Bundle();
        args.putString("a", "1");
        assertTrue(ServiceHub.getInstance().startService(Top.class, args));
        awaitWorker();
        // the worker brings each started service to the logged-out state, alongside the start
        assertEquals(7, events.size());
        assertTrue(events.removeAll(Arrays.asList("Base.logout", "Top.logout")));
        assertEquals(Arrays.asList("Top.args 1", "Base.start[]", "Base.post", "Top.start[Base]", "Top.post"), events);

        events.clear();
        ServiceHub.getInstance().onForeground();
        awaitWorker();
        // Calling onForeground twice still gives each service one login.
        ServiceHub.getInstance().onForeground();
        awaitWorker();
        assertEquals(2, events.size());
        assertTrue(events.containsAll(Arrays.asList("Base.login", "Top.login")));
    }

    @Test
    public void refusesCyclesAndUnregisteredKeys() {
        assertFalse(ServiceHub.getInstance().startService(CycleA.class));
        // A refused cycle leaves neither service registered and delivers no callback.
        assertNull(ServiceHub.getInstance().registry.getService(CycleA.class));
        assertNull(ServiceHub.getInstance().registry.getService(CycleB.class));
        assertFalse(ServiceHub.getInstance().startService(String.class));
        assertFalse(ServiceHub.getInstance().stopService(Top.class));
        assertTrue(events.isEmpty());
    }

    @Test
    public void concurrentStartsOfDifferentServicesKeepTheirOwnWalk() throws Exception {
        ServiceHub hub = ServiceHub.getInstance();
        register(F.class, G.class, A.class, X.class);
        inF = new CountDownLatch(1);
        inG = new CountDownLatch(1);
        xDone = new CountDownLatch(1);
        boolean[] startedA = new boolean[1];
        // Waits until F's start is under way on the main thread, then starts A, whose G parks
        // until X is done.
        Thread other = new Thread(() -> { await(inF); startedA[0] = hub.startService(A.class); });
        other.start();
        // A is still starting on the other thread when this walk reaches it: no cycle
        assertTrue(hub.startService(X.class));
        xDone.countDown();
        other.join(5000);
        assertTrue(startedA[0]);
    }

    @Test
    public void concurrentFirstCallsAllGetTheWorkerHandler() throws Exception {
        // A fresh hub, not the singleton, so its worker thread has not been made yet.
        ServiceHub hub = new ServiceHub();
        Thread first = new Thread(hub::getWorkerHandler);
        first.start();
        while (hub.workerThread == null) Thread.onSpinWait();
        assertNotNull(hub.getWorkerHandler());
        first.join();
        // Quits the worker thread this hub made so it does not outlive the test.
        hub.workerThread.quit();
    }

    @Test
    public void runningServiceOnlyPostStartsAndStopKeepsReferencedDependency() throws Exception {
        ServiceHub hub = ServiceHub.getInstance();
        assertTrue(hub.startService(Top.class));
        assertTrue(hub.startService(Base.class));
        awaitWorker();
        events.clear();

        assertTrue(hub.startService(Base.class));
        // Starting the running Base again only post-starts it, adding one reference.
        assertEquals(Arrays.asList("Base.post"), events);

        events.clear();
        assertTrue(hub.stopService(Top.class));
        // Top's dependency Base is released before Top, and only Top stops, because Base keeps the
        // reference from its own start.
        assertEquals(Arrays.asList("Base.release", "Top.release", "Top.stop"), events);
        assertNotNull(hub.registry.getService(Base.class));
        assertNull(hub.registry.getService(Top.class));
    }
}
