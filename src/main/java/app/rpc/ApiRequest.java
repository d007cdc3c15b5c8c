/*
 * Base for business RPC requests that picks between a shared TCP strategy and a shared HTTP
 * strategy and fills in transport details from ServerConfig, AppInfo and the current login. The
 * strategies and retry policy are built once in the static block and shared by every instance;
 * each constructor picks one via isUseTcp. getUrl, getTimeoutMillis, getRetryTimes and
 * getDescription re-evaluate isUseTcp on every call, so they follow the current retryEnabled and
 * longConnection flags while the installed strategy stays as chosen at construction.
 */
package app.rpc;

import com.google.protobuf.nano.MessageNano;
import com.tcloud.core.connect.ConnectManager;

import java.util.HashMap;
import java.util.Map;

import app.core.AppInfo;

import app.monitor.NetworkMonitor;

import app.strategy.tcp.TcpStrategy;
import app.strategy.http.HttpStrategy;
import app.strategy.DefaultRetryPolicy;
import app.strategy.RetryPolicy;
import app.server.ServerConfig;
import app.util.ChannelUtil;
import app.util.EnvUtil;

/**
 * 业务请求基类
 */
public abstract class ApiRequest<Req extends MessageNano, Rsp extends MessageNano> extends BaseApiRequest<Req, Rsp> {
    public static TcpStrategy tcpStrategy;
    public static HttpStrategy httpStrategy;
    public static RetryPolicy retryPolicy;

    // 手动初始化
    public static String appId = "";
    public static String language = "";

    static {
        tcpStrategy = new TcpStrategy();
        tcpStrategy.setMode(1);
        httpStrategy = new HttpStrategy();
        httpStrategy.setMode(1);
        retryPolicy = new DefaultRetryPolicy(50);
    }

    public ApiRequest(Req request) {
        super(request);

        // default config
        setStrategy(isUseTcp() ? tcpStrategy : httpStrategy);
        setRetryPolicy(retryPolicy);
    }

    @Override
    public String getDescription() {
        if (!AppInfo.isDebug()) {
            return String.format("[%b]%s", isUseTcp(), super.getDescription());
        }
        return String.format("[%b]%s%s", isUseTcp(), "debug_", super.getDescription());
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Token", getToken());
        headers.put("client", getClientType());
        headers.put("version", AppInfo.getVersion());
        headers.put("channel", ChannelUtil.get(AppInfo.channel));
        headers.put("application", AppInfo.application);
        headers.put("no_auth_id", String.valueOf(getUid()));
        headers.put("env", EnvUtil.getEnv());
        headers.put("appid", appId);
        headers.put("lang", language);
        // Added last, so server-supplied extra headers replace any same-named header set above.
        headers.putAll(ServerConfig.getInstance().getExtraHeaders());
        return headers;
    }

    @Override
    public String getPath() {
        return ServerConfig.getInstance().getExtraPath();
    }

    @Override
    public String getUrl() {
        // A long connection with retry enabled still counts as TCP, so it skips this branch and
        // gets the host value below.
        if (isLongConnection() && !isRetryEnabled()) {
            return ServerConfig.getInstance().getSpecialUrl();// 长连接走域名
        }

        if (isUseTcp()) {
            return getHostIp();//tcp
        } else {
            //http
            return String.format("%s://%s:%d%s", getScheme(), getHostIp(), getPortNumber(), getPath());
        }
    }

    @Override
    public int getTimeoutMillis() {
        if (isUseTcp()) {
            return 7000;
        }
        return super.getTimeoutMillis();
    }

    //if get request use tcp
    public final boolean isUseTcp() {
        // Checks run in order: long connection forces TCP, retry-enabled requests use HTTP,
        // non-Wi-Fi uses HTTP, and only on Wi-Fi does isFallbackAllowed decide.
        if (isLongConnection()) {
            return true;
        }

        if (isRetryEnabled()) { //其他使用HTTP重试
            return false;
        }

        //是否wifi网络
        if (!NetworkMonitor.getInstance().isWifi()) {
            return false;
        }

        // 是否TCP可回退到HTTP
        return isFallbackAllowed();
    }

    public String getClientType() {
        return AppInfo.getClientType();
    }

    public final String getHostIp() {
        return ServerConfig.getInstance().getExtraUrl();
    }

    @Override
    public int getRetryTimes() {
        return isUseTcp() ? -1 : super.getRetryTimes();
    }

    public final String getScheme() {
        return ServerConfig.getInstance().isHttps() ? "https" : "http";
    }

    public int getPortNumber() {
        return ServerConfig.getInstance().getExtraPort();
    }

    public String getToken() {
        ConnectManager.LoginInfo loginInfo = ConnectManager.getInstance().getLoginInfo();
        return loginInfo != null ? loginInfo.getToken() : "";
    }

    public long getUid() {
        ConnectManager.LoginInfo loginInfo = ConnectManager.getInstance().getLoginInfo();
        return loginInfo != null ? loginInfo.getUid() : 0;
    }

    public boolean isFallbackAllowed() {
        return true;
    }
}
