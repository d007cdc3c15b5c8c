/*
 * Both checks run on every call, and the null check comes first, so the SDK comparison never reads
 * a missing context.
 */
package util;

import android.os.Build;

import core.Core;

public final class PlatformChecker {

    /**
     * The app's context is set and the OS is at least the app's minSdkVersion.
     */
    public static boolean isReady() {
        return Core.context != null
                && Build.VERSION.SDK_INT >= Core.context.getApplicationInfo().minSdkVersion;
    }
}
