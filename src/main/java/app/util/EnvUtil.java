/*
 * Lower-cases Core's env name under the root locale, so the device language can't alter it.
 */
package app.util;

import java.util.Locale;

import core.Core;

public final class EnvUtil {

    /**
     * The env's name in lower case: debug, test or release.
     */
    public static String getEnv() {
        return Core.getEnv().name().toLowerCase(Locale.ROOT);
    }
}
