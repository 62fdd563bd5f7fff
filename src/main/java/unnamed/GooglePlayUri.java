/*
 * Builds a Play Store details-page Uri from a package id, returning null for null.
 */
package unnamed;

import android.net.Uri;

public final class GooglePlayUri {
    public static Uri getGooglePlay(String bundleId) {
        return bundleId == null ? null : Uri.parse("https://play.google.com/store/apps/details?id=" + bundleId);
    }
}
