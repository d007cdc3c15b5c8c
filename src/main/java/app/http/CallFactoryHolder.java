/*
 * Wraps one OkHttp Call.Factory in a public field so it can be passed around.
 */
package app.http;

import okhttp3.Call;

public class CallFactoryHolder {
    public Call.Factory callFactory;

    public CallFactoryHolder(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }
}
