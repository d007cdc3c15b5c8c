/*
 * Carries what UriRouter.navigate needs: the Uri to view, the Context to start it from, and an
 * optional callback told of arrival or loss.
 */
package app.route;

import android.content.Context;
import android.net.Uri;

import navigation.NavigationCallback;

public class RouteRequest {
    public Uri uri;
    public NavigationCallback callback;
    public Context context;

    public RouteRequest() {
    }

    public Uri getUri() {
        return uri;
    }
    public Context getContext() {
        return context;
    }

    public RouteRequest(Context context,Uri uri, NavigationCallback callback) {
        this.context = context;
        this.uri = uri;
        this.callback = callback;
    }
}
