/*
 * A permission result callback that also hears about permissions refused from the rationale
 * dialog, with their request code.
 */
package app.permission;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.List;

public interface PermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * 已被拒绝的权限
     */
    void onPermissionsDenied(int requestCode, @NonNull List<String> denyPermissions);
}
