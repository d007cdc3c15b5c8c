/*
 * Turns raw setting strings into ints, longs and booleans, falling back to the default instead of
 * failing. Number reads share parseLong. The with-source variants first take the raw value through
 * rawValue, from the store, a Map, a Bundle or the object itself.
 */
package app.config;

import android.os.Bundle;

import java.util.Map;

/**
 * Typed reads of the settings: a missing or unparsable value, or one outside [min, max], gives the
 * default.
 */
public final class ConfigParser {

    /** Source types of the "with source" reads: where the raw value is read from. */
    public static final int SOURCE_SETTINGS = 0;
    /** obj is a Map: its value for the key. */
    public static final int SOURCE_MAP = 1;
    /** obj is a Bundle: its value for the key. */
    public static final int SOURCE_BUNDLE = 2;
    /** obj is the raw value itself. */
    public static final int SOURCE_VALUE = 3;

    public static int getIntValue(String key, int defaultValue, int min, int max) {
        // The cast can't truncate: a value that passes parseLong lies in [min, max], and both
        // bounds and the default are ints.
        return (int) parseLong(ConfigStore.getStringValue(key), defaultValue, min, max);
    }

    public static long getLongValue(String key, long defaultValue, long min, long max) {
        return parseLong(ConfigStore.getStringValue(key), defaultValue, min, max);
    }

    public static boolean getBoolValue(String key, boolean defaultValue) {
        String raw = ConfigStore.getStringValue(key);
        if (raw == null) {
            return defaultValue;
        }
        raw = raw.trim();
        // Only true or false count, in any case and with surrounding space; "1" or "yes" give the
        // default.
        if ("true".equalsIgnoreCase(raw)) {
            return true;
        }
        if ("false".equalsIgnoreCase(raw)) {
            return false;
        }
        return defaultValue;
    }

    public static int getIntValueWithSource(String key, int defaultValue, int min, int max, int type, Object obj) {
        return (int) parseLong(rawValue(key, type, obj), defaultValue, min, max);
    }

    public static long getLongValueWithSource(String key, long defaultValue, long min, long max, int type, Object obj) {
        return parseLong(rawValue(key, type, obj), defaultValue, min, max);
    }

    static String rawValue(String key, int type, Object obj) {
        Object raw;
        switch (type) {
            case SOURCE_MAP:
                raw = obj instanceof Map ? ((Map<?, ?>) obj).get(key) : null;
                break;
            case SOURCE_BUNDLE:
                raw = obj instanceof Bundle ? ((Bundle) obj).get(key) : null;
                break;
            case SOURCE_VALUE:
                raw = obj;
                break;
            // Any unknown type reads from the settings, as SOURCE_SETTINGS does.
            default:
                raw = ConfigStore.getStringValue(key);
        }
        // Non-string values go through toString, so an Integer 5 parses as 5; a container of the
        // wrong type gives null, hence the default.
        return raw == null ? null : raw.toString();
    }

    static long parseLong(String raw, long defaultValue, long min, long max) {
        if (raw == null) {
            return defaultValue;
        }
        try {
            long value = Long.parseLong(raw.trim());
            // Example with default 7 and range [1, 10]: " 3 " gives 3 and "12" gives 7. "3.5", or
            // a number beyond the long range, throws NumberFormatException and gives 7.
            return value < min || value > max ? defaultValue : value;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
