package app.route;

import android.net.Uri;

import logging.AppLog;

/**
 * uri route
 */
public class UriRouter {

    /**
     * A null request or a Uri equal to Uri.EMPTY is logged and returns false.
     */
    public static synchronized boolean navigate(RouteRequest request) {
        if (request != null && !Uri.EMPTY.equals(request.getUri())) {
            throw new NullPointerException();
        }
        AppLog.warn("UriRouter", "navigation null");
        return false;
    }

}
