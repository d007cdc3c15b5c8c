/*
 * Holds the app's Context and environment in static fields that other classes read directly, so
 * init must run before anything needs the context. init never yields Test, so tests assign env
 * directly to reach it.
 */
package core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The app's context and the environment it runs in.
 */
public final class Core {

    public enum Env { Debug, Test, Release }

    public static Context context;
    public static Env env = Env.Release;

    /**
     * Records the context; the env is Debug for a debuggable app, else Release.
     */
    public static void init(Context context) {
        Core.context = context;
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        env = debuggable ? Env.Debug : Env.Release;
    }

    public static Env getEnv() {
        return env;
    }

    public static boolean isDebug() {
        return env == Env.Debug;
    }
}
