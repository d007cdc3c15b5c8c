/*
 * Looks up a channel string in the app's own manifest meta-data. The caller's fallback covers an
 * absent entry or an unreadable package.
 */
package app.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import core.Core;

public final class ChannelUtil {

    public static final String META_DATA_KEY = "CHANNEL";

    /**
     * The manifest's CHANNEL meta-data when there is one, else defaultChannel.
     */
    public static String get(String defaultChannel) {
        try {
            ApplicationInfo info = Core.context.getPackageManager()
                    .getApplicationInfo(Core.context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString also gives null for a non-string value, so that case falls back
            // too.
            String channel = info.metaData == null ? null : info.metaData.getString(META_DATA_KEY);
            return channel == null ? defaultChannel : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultChannel;
        }
    }
}
