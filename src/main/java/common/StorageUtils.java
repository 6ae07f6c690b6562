package common;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public final class StorageUtils {

    /**
     * True when the app may walk the file system, so entries are plain file paths: before
     * Android 10, on Android 10 with legacy storage, and from Android 11 with all-files access.
     * Otherwise entries are content URI strings.
     */
    public static boolean usesFilePaths() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            return Environment.isExternalStorageLegacy();
        }
        return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
    }

    /**
     * True while the activity is not at least started, i.e. not visible to the user.
     */
    public static boolean isInBackground(LifecycleOwner activity) {
        return !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public static boolean isClosing(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
