/*
 * Answers whether the device is on Wi-Fi right now, asking the system afresh on each call through
 * the shared instance.
 */
package app.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import core.Core;

public final class NetworkMonitor {

    static final NetworkMonitor INSTANCE = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * The active network is a connected Wi-Fi one.
     */
    public boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) Core.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, both read as not on Wi-Fi.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
