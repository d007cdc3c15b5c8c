package navigation;

import app.route.RouteRequest;

/**
 * Told how a navigation ended.
 */
public interface NavigationCallback {

    /** An activity took the request's uri and was started. */
    void onArrival(RouteRequest request);

    /** No activity takes the request's uri. */
    void onLost(RouteRequest request);
}
