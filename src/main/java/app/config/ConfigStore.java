/*
 * Loads the settings resource once, when the class is first used, and serves the raw string
 * lookups that ConfigParser builds its typed reads on.
 */
package app.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The app's settings, loaded once from the app_config.properties file shipped with the code.
 */
public final class ConfigStore {

    public static final String FILE = "app_config.properties";
    /**
     * A missing or unreadable file makes this initializer throw. The first use of ConfigStore then
     * fails with ExceptionInInitializerError, and later uses with NoClassDefFoundError.
     */
    static final Properties settings = load();

    static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = ConfigStore.class.getClassLoader().getResourceAsStream(FILE)) {
            if (in == null) {
                throw new IllegalStateException(FILE + " is not shipped");
            }
            // Reading through a UTF-8 reader keeps non-Latin values intact;
            // Properties.load(InputStream) would assume ISO-8859-1.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
        return properties;
    }

    /**
     * The "default.number" setting, 0 when missing or not a number.
     */
    public static int getDefaultNumber() {
        return ConfigParser.getIntValue("default.number", 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * The raw value, null when missing.
     */
    public static String getStringValue(String key) {
        return settings.getProperty(key);
    }
}
