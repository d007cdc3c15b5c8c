/*
 * Process-wide slot for the shared OkHttp client, null until BaseApp.onCreate assigns it as its
 * last step.
 */
package app.client;

import okhttp3.OkHttpClient;

/**
 * The app's OkHttp client, set at start-up from an HttpsSupportStack's client.
 */
public final class HttpClientHolder {

    public static volatile OkHttpClient okHttpClient;

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
