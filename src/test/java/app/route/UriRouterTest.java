/*
 * Checks UriRouter.navigate: a URI that a registered activity can view is started as an
 * ACTION_VIEW intent in a new task and reported as an arrival, while an unhandled URI is reported
 * as lost and starts nothing. The callback appends each notice to heard, so one list comparison
 * checks both the kind and the order of notices.
 */
package app.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import navigation.NavigationCallback;

@RunWith(RobolectricTestRunner.class)
public class UriRouterTest {

    /**
     * A new list for each test, since JUnit makes a fresh test instance per method.
     */
    final List<String> heard = new ArrayList<>();
    final NavigationCallback callback = new NavigationCallback() {
        public void onArrival(RouteRequest request) { heard.add("arrived " + request.getUri()); }
        public void onLost(RouteRequest request) { heard.add("lost " + request.getUri()); }
    };

    @Test
    public void handledUriIsStartedAndUnhandledIsLost() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName viewer = new ComponentName(app, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("demo");
        // Both the activity and its filter must be in the shadow package manager for demo: URIs to
        // resolve; the nobody: scheme has no filter, so it stays unhandled.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        assertTrue(UriRouter.navigate(new RouteRequest(app, Uri.parse("demo://item/1"), callback)));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("demo://item/1"), started.getData());
        // Android needs NEW_TASK to start an activity from the Application context the request
        // carries.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertFalse(UriRouter.navigate(new RouteRequest(app, Uri.parse("nobody://item/1"), callback)));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("arrived demo://item/1", "lost nobody://item/1"), heard);
    }

    @Test
    public void nullAndEmptyRequestsGoNowhere() {
        assertFalse(UriRouter.navigate(null));
        assertFalse(UriRouter.navigate(new RouteRequest(RuntimeEnvironment.getApplication(), Uri.EMPTY, callback)));
        // Null and empty requests are refused before any callback, so not even onLost is heard.
        assertTrue(heard.isEmpty());
    }
}
