/*
 * Holds where calls go, as one shared, mutable instance. AppConfigProvider.applyServer writes its
 * fields per env, and transports read them through the getters; TcpStrategy takes its port from
 * here.
 */
package app.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Where calls go, filled per env by the app's ConfigProvider.
 */
public final class ServerConfig {

    static final ServerConfig INSTANCE = new ServerConfig();

    public volatile String host = "";
    public volatile int port;
    public volatile int tcpPort;
    public volatile boolean https;
    public volatile String path = "";
    public volatile String specialUrl = "";
    /**
     * applyServer replaces this as a whole map rather than mutating it, so a reader holds either
     * the old set or the new one.
     */
    public volatile Map<String, String> extraHeaders = new HashMap<>();

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }

    public String getExtraPath() {
        return path;
    }

    public String getSpecialUrl() {
        return specialUrl;
    }

    public String getExtraUrl() {
        return host;
    }

    public boolean isHttps() {
        return https;
    }

    public int getExtraPort() {
        return port;
    }

    public int getTcpPort() {
        return tcpPort;
    }
}
