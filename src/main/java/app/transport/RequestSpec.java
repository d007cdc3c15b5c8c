/*
 * Transport-side view of a call. AbstractCall.execute passes the call itself as one, and
 * strategies read its URL, bytes, timeout and request mode from it.
 */
package app.transport;

import java.util.Map;

import app.net.Request;

/**
 * What a transport reads of a request.
 */
public interface RequestSpec {

    String getUrl();

    String getPath();

    Map<String, String> getHeaders();

    String getContentType();

    int getTimeoutMillis();

    int getRetryTimes();

    byte[] serialize();

    boolean isLongConnection();

    boolean isRetryEnabled();

    Request.Level getPriority();

    int getRequestMode();

    int getFailoverTimes();
}
