/*
 * Fronts ServiceRegistry and owns a lazily created worker thread. Starts and stops go straight to
 * the registry. Foreground and background changes become login and logout passes queued on the
 * worker thread, and the same thread runs each newly started service's lifecycle replay.
 */
package app.service;

import android.os.Bundle;
import android.os.HandlerThread;

import logging.AppLog;
import util.WorkerHandler;

/**
 * Process-wide singleton; init must run before any start, stop or foreground/background call,
 * since those use the registry.
 */
public final class ServiceHub {

    public ServiceRegistry registry;
    public ServiceLoader loader;
    public volatile HandlerThread workerThread;
    public volatile WorkerHandler workerHandler;

    public WorkerHandler getWorkerHandler() {
        ensureWorkerThread();
        return workerHandler;
    }

    public static ServiceHub getInstance() {
        return InstanceHolder.getInstance();
    }

    public void init(boolean debug) {
        loader = new ServiceLoader(debug);
        registry = new ServiceRegistry(loader);
        // Handing the worker handler to the registry lets it queue lifecycle replays;
        // getWorkerHandler starts the thread on first use.
        registry.setHandler(getWorkerHandler());
    }

    /**
     * Double-checked on the volatile workerHandler, which is set last, so concurrent first calls
     * create only one worker thread and none gets a null handler.
     */
    public final void ensureWorkerThread() {
        if (workerHandler == null) {
            synchronized (this) {
                if (workerHandler == null) {
                    startWorkerThread("ServiceThread");
                }
            }
        }
    }

    public final void startWorkerThread(String name) {
        // HandlerThread.getLooper blocks until the thread has prepared its looper, so the handler
        // below is always built on a live looper.
        workerThread = new HandlerThread(name);
        workerThread.start();

        workerHandler = new WorkerHandler(workerThread.getLooper());

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.infoFormat(this, "ServiceWorker start:%d", Thread.currentThread().getId());
            }
        });

    }

    public void onBackground() {
        // The logout pass is queued on the worker thread instead of running on the caller's
        // thread.
        getWorkerHandler().execute(new Runnable() {
            @Override
            public void run() {
                registry.onLogout();
            }
        });
    }

    public void onForeground() {
        getWorkerHandler().execute(new Runnable() {
            @Override
            public void run() {
                registry.onLogin();
            }
        });
    }

    /**
     * This is the same as passing null arguments, which leaves any arguments already set on the
     * service unchanged.
     */
    public boolean startService(Class<?> key) {
        return registry.startService(key, null);
    }

    public boolean startService(Class<?> key, Bundle args) {
        return registry.startService(key, args);
    }

    public boolean stopService(Class<?> key) {
        return registry.stopService(key);
    }

    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, which the JVM does exactly once even
         * under concurrent first calls.
         */
        public static final ServiceHub INSTANCE = new ServiceHub();

        public static ServiceHub getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }
}
