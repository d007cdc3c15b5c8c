/*
 * Holds the callbacks AppInitializer.init makes: prepareConfig first, then one apply method chosen
 * by environment.
 */
package app.bootstrap;

public interface ConfigProvider {
    void prepareConfig();

    void applyReleaseConfig();

    void applyDebugConfig();

    void applyTestConfig();
}
