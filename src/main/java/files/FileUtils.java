package files;

import android.app.Activity;

import app.media.AdHelper;

public final class FileUtils {
    /** The storage access request of AdHelper.requestPermission. */
    public static void requestPermission(Activity activity, AdHelper.SafCallback callback) {
        AdHelper.requestPermission(activity, callback);
    }
}
