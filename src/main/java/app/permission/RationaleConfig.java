/*
 * Holds what a permission rationale dialog needs and builds it as either a framework or an
 * AppCompat AlertDialog. It converts to and from a Bundle, so the same request can be stored as
 * arguments and rebuilt later.
 */
package app.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

public class RationaleConfig {
    public String positiveButton, negativeButton, rationaleMessage;
    @StyleRes
    public int theme;
    public int requestCode;
    public String[] permissions;

    public RationaleConfig(@NonNull String positiveButton,
                    @NonNull String negativeButton,
                    @NonNull String rationaleMessage,
                    @StyleRes int theme, int requestCode, @NonNull String[] permissions) {
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.rationaleMessage = rationaleMessage;
        this.theme = theme;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    /**
     * create alert dialog
     */
    public AlertDialog createDialog(Context context, DialogInterface.OnClickListener listener) {
        // A theme of 0 or below means no explicit theme, so the plain builder is used. The dialog
        // is not cancelable, so back presses and outside touches do not close it. Both buttons
        // share the one listener, which tells them apart by its which argument.
        return (theme > 0 ? new AlertDialog.Builder(context, theme) : new AlertDialog.Builder(context))
                .setCancelable(false)
                .setPositiveButton(positiveButton, listener)
                .setNegativeButton(negativeButton, listener)
                .setMessage(rationaleMessage)
                .create();
    }

    /**
     * create compat dialog
     */
    public androidx.appcompat.app.AlertDialog createAppCompatDialog(Context context, DialogInterface.OnClickListener listener) {
        // This is the same builder chain as createDialog, using the AppCompat builder.
        return (theme > 0 ? new androidx.appcompat.app.AlertDialog.Builder(context, theme) : new androidx.appcompat.app.AlertDialog.Builder(context))
                .setCancelable(false)
                .setPositiveButton(positiveButton, listener)
                .setNegativeButton(negativeButton, listener)
                .setMessage(rationaleMessage)
                .create();
    }

    /**
     * These keys must match the Bundle constructor exactly; note that the message is stored under
     * rationaleMsg, not rationaleMessage.
     */
    public Bundle toBundle() {
        Bundle args = new Bundle();
        args.putString("positiveButton", positiveButton);
        args.putString("negativeButton", negativeButton);
        args.putString("rationaleMsg", rationaleMessage);
        args.putInt("theme", theme);
        args.putInt("requestCode", requestCode);
        args.putStringArray("permissions", permissions);
        return args;
    }

    /**
     * A missing key reads as null for the strings and the array and as 0 for the ints, and a theme
     * of 0 then falls back to the plain builder.
     */
    public RationaleConfig(Bundle args) {
        positiveButton = args.getString("positiveButton");
        negativeButton = args.getString("negativeButton");
        rationaleMessage = args.getString("rationaleMsg");
        theme = args.getInt("theme");
        requestCode = args.getInt("requestCode");
        permissions = args.getStringArray("permissions");
    }

}
