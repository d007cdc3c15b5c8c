/*
 * Start-up hook that first copies settings into static request and app fields, then into
 * ServerConfig for one env. Every env uses the same keys under its own prefix. The header setting
 * is parsed into a fresh map before ServerConfig sees it.
 */
package com.tcloud.core.app;

import java.util.HashMap;
import java.util.Map;

import app.bootstrap.ConfigProvider;
import app.config.ConfigReader;
import app.core.AppInfo;
import app.rpc.ApiRequest;
import app.server.ServerConfig;

/**
 * The app's settings (app_config.properties) put in place: the app's facts first, then the
 * server of the env that applies.
 */
public class AppConfigProvider implements ConfigProvider {

    @Override
    public void prepareConfig() {
        ApiRequest.appId = ConfigReader.getStringConfig("app.id");
        ApiRequest.language = ConfigReader.getStringConfig("app.language");
        AppInfo.channel = ConfigReader.getStringConfig("app.channel");
        AppInfo.application = ConfigReader.getStringConfig("app.application");
    }

    @Override
    public void applyReleaseConfig() {
        applyServer("release");
    }

    @Override
    public void applyDebugConfig() {
        applyServer("debug");
    }

    @Override
    public void applyTestConfig() {
        applyServer("test");
    }

    /**
     * Reads ENV.host, .port, .tcp.port, .https, .path, .special.url and .headers
     * ("Name:value;Name:value") into ServerConfig.
     */
    void applyServer(String env) {
        ServerConfig config = ServerConfig.getInstance();
        config.host = ConfigReader.getStringConfig(env + ".host");
        // Keys are the env plus a suffix, so for release this reads release.port.
        config.port = ConfigReader.getIntConfig(env + ".port", 80, 1, 65535);
        config.tcpPort = ConfigReader.getIntConfig(env + ".tcp.port", 0, 1, 65535);
        config.https = ConfigReader.getBoolConfig(env + ".https", false);
        config.path = ConfigReader.getStringConfig(env + ".path");
        config.specialUrl = ConfigReader.getStringConfig(env + ".special.url");
        Map<String, String> headers = new HashMap<>();
        String raw = ConfigReader.getStringConfig(env + ".headers");
        // Example: "A: 1;X:a:b;bad;:v" gives A=1 and X=a:b. Only the first colon splits, names and
        // values are trimmed, and entries with no name are dropped. A repeated name keeps its last
        // value.
        for (String header : raw == null ? new String[0] : raw.split(";")) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
        }
        // The map is built locally and assigned once, so readers never see it half filled.
        config.extraHeaders = headers;
    }
}
