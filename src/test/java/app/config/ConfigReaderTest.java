/*
 * Checks ConfigReader against the shipped settings. Missing keys give null or the caller's
 * default. Number getters also fall back to the default when the value won't parse or lies outside
 * the given bounds. The WithSource variants read from a map, a bare value or the settings, as the
 * source constant picks.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;

public class ConfigReaderTest {

    @Test
    public void readsTheShippedSettings() {
        assertEquals("10001", ConfigReader.getStringConfig("app.id"));
        assertNull(ConfigReader.getStringConfig("no.such.key"));
        assertEquals(3, ConfigReader.getDefaultNumber());
        assertTrue(ConfigReader.getBoolConfig("release.https", false));
        assertFalse(ConfigReader.getBoolConfig("debug.https", true));
        assertTrue(ConfigReader.getBoolConfig("app.channel", true));
    }

    @Test
    public void numbersOutOfRangeUnparsableOrMissingGiveTheDefault() {
        // debug.port is 18080. Within 1..65535 it is returned, but it is above 1000 and below
        // 20000, so those bounds give the default 7.
        assertEquals(18080, ConfigReader.getIntConfig("debug.port", 7, 1, 65535));
        assertEquals(7, ConfigReader.getIntConfig("debug.port", 7, 1, 1000));
        assertEquals(7, ConfigReader.getIntConfig("debug.port", 7, 20000, 65535));
        // app.channel yields the default because it gives no int within 1..65535.
        assertEquals(7, ConfigReader.getIntConfig("app.channel", 7, 1, 65535));
        assertEquals(7, ConfigReader.getIntConfig("no.such.key", 7, 1, 65535));
        assertEquals(10001L, ConfigReader.getLongConfig("app.id", 7L, 0L, Long.MAX_VALUE));
        // 10001 exceeds the 10000 upper bound, so the default wins.
        assertEquals(7L, ConfigReader.getLongConfig("app.id", 7L, 0L, 10000L));
    }

    @Test
    public void withSourceReadsTheCallersObject() {
        // SOURCE_MAP looks the key up in the passed map: 42 falls within 1..100, and an empty map
        // gives the default.
        assertEquals(42, ConfigReader.getIntConfigWithSource("app.id", 7, 1, 100,
                ConfigParser.SOURCE_MAP, Collections.singletonMap("app.id", "42")));
        assertEquals(7, ConfigReader.getIntConfigWithSource("app.id", 7, 1, 100,
                ConfigParser.SOURCE_MAP, Collections.emptyMap()));
        // SOURCE_VALUE takes the passed object itself and ignores the key. SOURCE_SETTINGS with a
        // null object reads the shipped app.id.
        assertEquals(99L, ConfigReader.getLongConfigWithSource("k", 7L, 1L, 100L, ConfigParser.SOURCE_VALUE, 99));
        assertEquals(10001L, ConfigReader.getLongConfigWithSource("app.id", 7L, 1L, 99999L,
                ConfigParser.SOURCE_SETTINGS, null));
    }
}
