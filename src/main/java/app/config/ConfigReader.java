/*
 * Static facade that forwards each configuration lookup unchanged to ConfigStore (default number,
 * string values) or ConfigParser (int, long, bool values), keeping no state and adding no checks
 * of its own, so defaults and min/max bounds mean whatever those classes make of them.
 */
package app.config;

/**
 * ConfigReader
 */

public final class ConfigReader {

    public static final int getDefaultNumber() {
        return ConfigStore.getDefaultNumber();
    }

    public static final String getStringConfig(String key) {
        return ConfigStore.getStringValue(key);
    }

    public static final int getIntConfig(String key, int defaultValue, int min, int max) {
        return ConfigParser.getIntValue(key, defaultValue, min, max);
    }

    /**
     * The WithSource variants pass type and obj through untouched alongside the usual key, default
     * and bounds.
     */
    public static int getIntConfigWithSource(String key, int defaultValue, int min, int max, int type, Object obj) {
        return ConfigParser.getIntValueWithSource(key, defaultValue, min, max, type, obj);
    }

    public static final long getLongConfig(String key, long defaultValue, long min, long max) {
        return ConfigParser.getLongValue(key, defaultValue, min, max);
    }

    public static long getLongConfigWithSource(String key, long defaultValue, long min, long max, int type, Object obj) {
        return ConfigParser.getLongValueWithSource(key, defaultValue, min, max, type, obj);
    }

    public static final boolean getBoolConfig(String key, boolean defaultValue) {
        return ConfigParser.getBoolValue(key, defaultValue);
    }

}
