/*
 * Handles the buttons of a permission rationale dialog. Each constructor resolves the host that
 * showed the dialog, taking the parent fragment if there is one and the activity otherwise, and
 * keeps the request and the callback. A positive click asks the host to request the permissions
 * again under the original request code. Any other button reports every listed permission as
 * denied.
 */
package app.permission;

import android.content.DialogInterface;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

import permissions.PermissionRequester;
import pub.devrel.easypermissions.RationaleDialogFragment;
import pub.devrel.easypermissions.RationaleDialogFragmentCompat;

public class PermissionDialogClickListener implements DialogInterface.OnClickListener {

    public RationaleConfig request;
    public PermissionCallback callback;
    public Object host;

    public PermissionDialogClickListener(RationaleDialogFragmentCompat dialogFragment,
                                  RationaleConfig request,
                                  PermissionCallback callback) {
        this.host = dialogFragment.getParentFragment() != null
                ? dialogFragment.getParentFragment()
                : dialogFragment.getActivity();
        this.request = request;
        this.callback = callback;
    }

    public PermissionDialogClickListener(RationaleDialogFragment dialogFragment,
                                  RationaleConfig request,
                                  PermissionCallback callback) {
        // Framework fragments gain getParentFragment only at API 17 (JELLY_BEAN_MR1), so older
        // devices always use the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.host = dialogFragment.getParentFragment() != null
                    ? dialogFragment.getParentFragment()
                    : dialogFragment.getActivity();
        } else {
            this.host = dialogFragment.getActivity();
        }
        this.request = request;
        this.callback = callback;
    }

    public final void notifyPermissionsDenied() {
        if (callback != null) {
            // This passes the whole permission list, not a subset. Without a callback it does
            // nothing.
            callback.onPermissionsDenied(request.requestCode, Arrays.asList(request.permissions));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {

            // The androidx Fragment test runs before the framework Fragment test, and both before
            // Activity, so each host reaches the PermissionRequester made for its type.
            if (host instanceof Fragment) {
                PermissionRequester
                        .forFragment((Fragment) host)
                        .requestPermissions(request.requestCode, request.permissions);

            } else if (host instanceof android.app.Fragment) {
                PermissionRequester
                        .forFrameworkFragment((android.app.Fragment) host)
                        .requestPermissions(request.requestCode, request.permissions);

            } else if (host instanceof android.app.Activity) {
                PermissionRequester
                        .forActivity((android.app.Activity) host)
                        .requestPermissions(request.requestCode, request.permissions);
            } else {
                // This is reached when the dialog fragment had neither a parent fragment nor an
                // activity, leaving host null.
                throw new RuntimeException("Host must be an Activity or Fragment!");
            }

        } else {
            // 拒绝了权限
            notifyPermissionsDenied();
        }
    }

}
