package app.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import logging.AppLog;

/**
 * uri route
 */
public class UriRouter {

    /**
     * A null request or a Uri equal to Uri.EMPTY is logged and returns false. Otherwise an
     * ACTION_VIEW intent for the uri is started from the request's context (as a new task when
     * that is not an Activity) if an activity takes it; the callback hears whether it arrived or
     * was lost, and the result says the same.
     */
    public static synchronized boolean navigate(RouteRequest request) {
        if (request != null && !Uri.EMPTY.equals(request.getUri())) {
            Context context = request.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUri());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            boolean found = intent.resolveActivity(context.getPackageManager()) != null;
            if (found) {
                context.startActivity(intent);
            }
            if (request.callback != null) {
                if (found) {
                    request.callback.onArrival(request);
                } else {
                    request.callback.onLost(request);
                }
            }
            return found;
        }
        AppLog.warn("UriRouter", "navigation null");
        return false;
    }

}
