/*
 * Tests the permission rationale pieces. RationaleConfig round-trips through a Bundle and builds
 * both framework and AppCompat dialogs. PermissionDialogClickListener finds the dialog fragment's
 * host: a positive click asks for the permissions again on that host, and a negative one reports
 * every permission denied to the callback. A dialog that was never shown has no host to ask.
 */
package app.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.RationaleDialogFragment;
import pub.devrel.easypermissions.RationaleDialogFragmentCompat;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Theme 0 and request code 7. The dialog test overwrites theme on this per-test instance.
     */
    final RationaleConfig config = new RationaleConfig("Allow", "Deny", "We need the camera", 0, 7, PERMS);

    /**
     * Records only the last denial; the results callback does nothing.
     */
    static class Denials implements PermissionCallback {
        int requestCode;
        List<String> denied;

        public void onPermissionsDenied(int requestCode, @NonNull List<String> denyPermissions) {
            this.requestCode = requestCode;
            this.denied = denyPermissions;
        }

        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        }
    }

    @Test
    public void configSurvivesItsBundle() {
        RationaleConfig themed = new RationaleConfig("Allow", "Deny", "msg", android.R.style.Theme_Material_Dialog, 9, PERMS);
        RationaleConfig copy = new RationaleConfig(themed.toBundle());
        // Every field, the theme id included, must survive toBundle and the Bundle constructor.
        assertEquals(Arrays.asList("Allow", "Deny", "msg", android.R.style.Theme_Material_Dialog, 9),
                Arrays.asList(copy.positiveButton, copy.negativeButton, copy.rationaleMessage, copy.theme, copy.requestCode));
        assertArrayEquals(PERMS, copy.permissions);
    }

    static void assertShown(Dialog dialog, Button positive, Button negative) {
        assertEquals("We need the camera", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Allow", positive.getText().toString());
        assertEquals("Deny", negative.getText().toString());
        // A rationale dialog must not be dismissible by back or an outside touch.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void dialogsShowMessageAndButtonsAndCannotBeCancelled() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialogInterface.OnClickListener none = (d, which) -> { };
        // Each pair gives the framework and the AppCompat dialog a theme: 0 in the first pair,
        // explicit alert themes in the second.
        int[][] themes = {{0, 0}, {android.R.style.Theme_Material_Dialog_Alert, androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert}};
        for (int[] theme : themes) {
            config.theme = theme[0];
            android.app.AlertDialog dialog = config.createDialog(activity, none);
            dialog.show();
            assertShown(dialog, dialog.getButton(DialogInterface.BUTTON_POSITIVE), dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
            config.theme = theme[1];
            androidx.appcompat.app.AlertDialog compat = config.createAppCompatDialog(activity, none);
            compat.show();
            assertShown(compat, compat.getButton(DialogInterface.BUTTON_POSITIVE), compat.getButton(DialogInterface.BUTTON_NEGATIVE));
        }
    }

    PermissionDialogClickListener showCompat(FragmentManager manager, Denials denials) {
        RationaleDialogFragmentCompat dialog = RationaleDialogFragmentCompat.newInstance("Allow", "Deny", "msg", 0, 7, PERMS);
        dialog.showAllowingStateLoss(manager, RationaleDialogFragmentCompat.TAG);
        // Runs the add now so the fragment is attached, and its host is known, before the listener
        // is made.
        manager.executePendingTransactions();
        return new PermissionDialogClickListener(dialog, config, denials);
    }

    @Test
    public void positiveReRequestsOnTheHostAndNegativeReportsAllDenied() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Denials denials = new Denials();

        PermissionDialogClickListener listener = showCompat(activity.getSupportFragmentManager(), denials);
        // Shown through the activity's own manager, the host is the activity itself.
        assertSame(activity, listener.host);
        listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        // The positive click reaches the activity with request code 7 and both permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(PERMS, request.requestedPermissions);
        // Negative reports every permission as denied under code 7.
        listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(7, denials.requestCode);
        assertEquals(Arrays.asList(PERMS), denials.denied);

        Fragment parent = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        listener = showCompat(parent.getChildFragmentManager(), denials);
        // Shown through a child manager, the host is the parent fragment, whose request still
        // lands on the activity.
        assertSame(parent, listener.host);
        listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        request = shadowOf(activity).getLastRequestedPermission();
        // fragment 1.2.5 puts the fragment's own request index above the low 16 bits
        assertNotEquals(7, request.requestCode);
        // Masking with 0xffff recovers the caller's code 7.
        assertEquals(7, request.requestCode & 0xffff);

        // A plain Activity holds a framework Fragment, and that parent becomes the host.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        android.app.Fragment frameworkParent = new android.app.Fragment();
        plain.getFragmentManager().beginTransaction().add(frameworkParent, "parent").commitNow();
        RationaleDialogFragment framework = RationaleDialogFragment.newInstance("Allow", "Deny", "msg", 0, 7, PERMS);
        framework.showAllowingStateLoss(frameworkParent.getChildFragmentManager(), RationaleDialogFragment.TAG);
        frameworkParent.getChildFragmentManager().executePendingTransactions();
        listener = new PermissionDialogClickListener(framework, config, denials);
        assertSame(frameworkParent, listener.host);
        listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        // Framework requestPermissions starts the system request activity for a result, so the
        // permission names show up as that intent's extra.
        Intent asked = shadowOf(plain).getNextStartedActivityForResult().intent;
        assertArrayEquals(PERMS, asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));

        PermissionDialogClickListener detached = new PermissionDialogClickListener(
                RationaleDialogFragmentCompat.newInstance("Allow", "Deny", "msg", 0, 7, PERMS), config, denials);
        assertThrows(RuntimeException.class, () -> detached.onClick(null, DialogInterface.BUTTON_POSITIVE));
    }
}
