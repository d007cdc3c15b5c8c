/*
 * Static facts about the running app. channel and application stay empty until
 * AppConfigProvider.prepareConfig sets them, while debug state and version are read through Core
 * on each call.
 */
package app.core;

import android.content.pm.PackageManager;

import core.Core;

/**
 * Facts of the app that go with each call; channel and application come from the settings.
 */
public final class AppInfo {

    public static String channel = "";
    public static String application = "";

    public static boolean isDebug() {
        return Core.isDebug();
    }

    /**
     * The package's versionName, or "" when it can't be read.
     */
    public static String getVersion() {
        try {
            String version = Core.context.getPackageManager()
                    .getPackageInfo(Core.context.getPackageName(), 0).versionName;
            // A package with no versionName also gives "", so this never returns null.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getClientType() {
        return "android";
    }
}
