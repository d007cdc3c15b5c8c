/*
 * Application entry point. onCreate brings up Core, the env, crash handling, config, services,
 * lifecycle tracking and the shared HTTP client, in that order. It also exposes the context and an
 * activity tracker statically.
 */
package com.tcloud.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.bootstrap.AppInitializer;
import app.bootstrap.AppLifeCycleHelper;
import app.bootstrap.DeviceEnv;
import app.bootstrap.UncaughtExceptionHelper;
import app.client.HttpClientHolder;
import app.http2.HttpsSupportStack;
import app.service.ServiceHub;
import core.Core;

/**
 * The application: its onCreate sets every part going.
 */
public class BaseApp extends Application {

    public static Context gContext;
    /**
     * Its methods lock the instance, so lifecycle callbacks update it one at a time.
     */
    public static final ActivityStack gStack = new ActivityStack();

    @Override
    public void onCreate() {
        super.onCreate();
        gContext = this;
        // Core starts first; the ServiceHub step below passes Core.isDebug().
        Core.init(this);
        DeviceEnv.init();
        UncaughtExceptionHelper.init();

        AppInitializer.provider = new AppConfigProvider();
        AppInitializer.init();

        ServiceHub.getInstance().init(Core.isDebug());
        AppLifeCycleHelper.registerLifecycleCallbacks(this);
        // Set last, so code run earlier in onCreate gets a null client from HttpClientHolder.
        HttpClientHolder.okHttpClient = new HttpsSupportStack(null, null).getOkHttpClient();
    }

    /**
     * The live activities, how many are started, and the resumed one.
     */
    public static final class ActivityStack {
        public final List<Activity> activities = new ArrayList<>();
        /**
         * Starts minus stops, so 0 means no activity is started.
         */
        public int startedCount;
        public Activity resumed;

        public synchronized void add(Activity activity) {
            activities.add(activity);
        }

        public synchronized void remove(Activity activity) {
            activities.remove(activity);
        }

        public synchronized void onStarted() {
            startedCount++;
        }

        public synchronized void onStopped() {
            startedCount--;
        }

        public synchronized void onResumed(Activity activity) {
            resumed = activity;
        }

        public synchronized void onPaused(Activity activity) {
            // A pause from another activity leaves resumed alone, so a pause that arrives after
            // the next resume doesn't clear it.
            if (resumed == activity) {
                resumed = null;
            }
        }
    }
}
