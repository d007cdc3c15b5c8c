/*
 * Tracks whether the app is in the foreground by counting started activities, and passes each
 * change on to AppStateManager and ServiceHub. registerLifecycleCallbacks hooks an Application so
 * that every activity start and stop moves one shared static counter. Creation, resume, pause and
 * destroy keep BaseApp.gStack in step. Reaching one started activity calls onForeground and
 * falling to zero calls onBackground, unless the stop came from a configuration change.
 */
package app.bootstrap;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tcloud.core.app.BaseApp;

import app.service.ServiceHub;
import core.CoreUtils;
import logging.AppLog;
import state.AppStateManager;

public class AppLifeCycleHelper {

    public static boolean inBackground;
    /**
     * Shared by all activities and moved only by the start and stop callbacks registered below.
     */
    public static int startedActivityCount;
    /**
     * Holds the value from the most recently stopped activity. It stays true through the recreate
     * that follows a configuration change, so that restart does not count as a return to the
     * foreground.
     */
    public static boolean changingConfigurations;
    public static LifeCycleLock lifeCycleLock = new LifeCycleLock();

    public static int incrementStartedCount() {
        return ++startedActivityCount;
    }

    public static int decrementStartedCount() {
        return --startedActivityCount;
    }

    public static boolean isChangingConfigurations() {
        return changingConfigurations;
    }

    public static boolean setChangingConfigurations(boolean changingConfigurations) {
        AppLifeCycleHelper.changingConfigurations = changingConfigurations;
        return changingConfigurations;
    }

    public static void notifyForeground() {
        AppLifeCycleHelper.onForeground();
    }

    public static void notifyBackground() {
        AppLifeCycleHelper.onBackground();
    }

    public static void onBackground() {
        AppLog.info("AppLifeCycleHelper", "onBackground");
        inBackground = true;

        AppStateManager.getInstance().setForeground(false);
        // ServiceHub turns this into a logout pass over the registered services, run on its worker
        // thread.
        ServiceHub.getInstance().onBackground();
        // The same data-free lifeCycleLock instance is posted for both changes, so inBackground is
        // what tells them apart.
        CoreUtils.post(lifeCycleLock);
    }

    public static void onForeground() {
        AppLog.info("AppLifeCycleHelper", "onForeground");
        inBackground = false;

        AppStateManager.getInstance().setForeground(true);
        // ServiceHub turns this into a login pass over the registered services, run on its worker
        // thread.
        ServiceHub.getInstance().onForeground();
        CoreUtils.post(lifeCycleLock);
    }

    public static void registerLifecycleCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                BaseApp.gStack.add(activity);
                AppLog.infoFormat("AppLifeCycleHelper", "created: %s", activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                BaseApp.gStack.onStarted();
                // Example: rotating the only activity stops it with isChangingConfigurations true,
                // so the count goes 1 to 0 with no background notice. The new instance then takes
                // the count from 0 to 1 while the flag is still true, so there is no foreground
                // notice either.
                if (incrementStartedCount() == 1 && !isChangingConfigurations()) {
                    notifyForeground();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppLog.infoFormat("AppLifeCycleHelper", "resumed: %s", activity.getLocalClassName());
                BaseApp.gStack.onResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                AppLog.infoFormat("AppLifeCycleHelper", "paused: %s", activity.getLocalClassName());
                BaseApp.gStack.onPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                BaseApp.gStack.onStopped();
                // This must be recorded before the decrement check below, because that check reads
                // it.
                setChangingConfigurations(activity.isChangingConfigurations());
                if (decrementStartedCount() == 0 && !isChangingConfigurations()) {
                    notifyBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                BaseApp.gStack.remove(activity);
                AppLog.infoFormat("AppLifeCycleHelper", "destroyed: %s", activity.getLocalClassName());
            }
        });
    }

    public static class LifeCycleLock {

    }
}
