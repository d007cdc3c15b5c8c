/*
 * Each factory returns a lambda bound to its host. The interface takes the code first while the
 * platform calls take the array first, hence the swapped arguments. Activities go through
 * ActivityCompat rather than the Activity method.
 */
package permissions;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks a host (an androidx Fragment, a framework Fragment or an Activity) for permissions, so that
 * the result comes back to that host.
 */
public interface PermissionRequester {

    void requestPermissions(int requestCode, String[] perms);

    static PermissionRequester forFragment(Fragment fragment) {
        return (requestCode, perms) -> fragment.requestPermissions(perms, requestCode);
    }

    static PermissionRequester forFrameworkFragment(android.app.Fragment fragment) {
        return (requestCode, perms) -> fragment.requestPermissions(perms, requestCode);
    }

    static PermissionRequester forActivity(Activity activity) {
        return (requestCode, perms) -> ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
