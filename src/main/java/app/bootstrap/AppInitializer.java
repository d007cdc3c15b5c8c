/*
 * Runs environment-specific setup once a ConfigProvider is assigned: init logs the Core
 * environment, calls prepareConfig, then applies the Debug or Test config, and the release config
 * for any other value.
 */
package app.bootstrap;

import core.Core;
import logging.AppLog;

/**
 * the application init
 */
public class AppInitializer {

    public static ConfigProvider provider;

    public static void init() {
        if (provider == null) {
            throw new RuntimeException("you must setProvider first");
        }
        Core.Env config = Core.getEnv();
        AppLog.infoFormat("AppConfig", "init Config:%s", config);

        provider.prepareConfig();

        switch (config) {
            case Debug:
                provider.applyDebugConfig();
                break;
            case Test:
                provider.applyTestConfig();
                break;
            default:
                provider.applyReleaseConfig();
                break;
        }
    }
}
