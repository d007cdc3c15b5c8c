/*
 * Caches device and app facts in static fields for later reads, and init fills them in after Core
 * is set up. A null Core.context is only reported, and init then carries on.
 */
package app.bootstrap;

import android.os.Build;
import android.os.Looper;

import com.tcloud.core.app.BaseApp;

import core.Core;
import core.CoreUtils;
import util.PlatformChecker;

public final class DeviceEnv {
    public static int environmentFlag;

    public static int appIconRes;
    public static int appLabelRes;
    public static long mainThreadId;
    public static boolean isGenymotion;
    public static boolean isPlatformReady;

    public static void init() {
        if (Core.context == null ) {
            CoreUtils.reportError("must call Core.init before this");
        }

        isGenymotion = Build.MANUFACTURER.equalsIgnoreCase("Genymotion");

        isPlatformReady = PlatformChecker.isReady();

        mainThreadId = Looper.getMainLooper().getThread().getId();

        appLabelRes = BaseApp.gContext.getApplicationInfo().labelRes;

        appIconRes = BaseApp.gContext.getApplicationInfo().icon;

        // Set to 1 when Core reports debug and to 2 otherwise.
        environmentFlag = Core.isDebug() ? 1 : 2;
    }
}
