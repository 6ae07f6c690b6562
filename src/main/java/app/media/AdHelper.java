package app.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import ads.AdManager;
import common.StorageUtils;

/**
 * Storage access for the current storage mode, the folder-tree grant, and "run after an ad".
 * File-path mode needs read/write storage permissions below API 30 and all-files access from 30
 * on; URI mode needs the audio read permission for MediaStore.
 */
public final class AdHelper {
    public interface SafCallback {
        void onResult(boolean granted);
    }

    /** Asks for the access the mode needs unless it is held, then calls back whether it is. */
    public static void requestAccess(final Activity activity, final SafCallback callback) {
        if (hasAccess(activity)) {
            callback.onResult(true);
            return;
        }
        FilePicker.Host.start((FragmentActivity) activity, null, permissions(),
                (code, data) -> callback.onResult(hasAccess(activity)));
    }

    /** Before picking files: the document picker of URI mode needs no permission. */
    public static void requestPermission(Activity activity, SafCallback callback) {
        if (StorageUtils.usesFilePaths()) requestAccess(activity, callback);
        else callback.onResult(true);
    }

    /** Before the first scan of the file list. */
    public static void load(Activity activity, SafCallback callback) {
        requestAccess(activity, callback);
    }

    /** Opens the folder-tree picker; the picked tree keeps a persistable grant. */
    public static void requestTreeAccess(Activity activity, FilePicker.PickCallback callback) {
        new FilePicker((AppCompatActivity) activity).pick(callback);
    }

    /** True while a persisted writable grant for the tree is held. */
    public static boolean canAccessTree(Context context, Uri treeUri) {
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().equals(treeUri) && permission.isWritePermission()) return true;
        }
        return false;
    }

    /** Shows an interstitial if one is there to show, then runs the block. */
    public static void runWithAd(Activity activity, Runnable block) {
        new AdManager(activity, null).show();
        block.run();
    }

    static boolean hasAccess(Context context) {
        // From API 30 on, file-path mode is all-files access, which needs nothing more.
        if (StorageUtils.usesFilePaths() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }
        for (String permission : permissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    static String[] permissions() {
        if (StorageUtils.usesFilePaths()) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE};
    }
}
