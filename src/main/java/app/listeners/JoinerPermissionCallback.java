/*
 * Starts the joiner's file selection once a granted result arrives, and does nothing on a denial.
 * Devices that use file paths get the folder picker, and others get the URI-based file helper,
 * each with its matching callback.
 */
package app.listeners;

import common.StorageUtils;
import app.media.AdHelper;
import app.media.FolderPicker;
import grant.m4a.to.mp3.JoinerActivity;

public final class JoinerPermissionCallback implements AdHelper.SafCallback {
    public final JoinerActivity activity;

    public JoinerPermissionCallback(JoinerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean granted) {
        if (granted) {
            if (StorageUtils.usesFilePaths()) {
                FolderPicker.pick(activity, 2, new JoinerFilePickCallback(activity));
            } else {
                activity.fileHelper.pick(2, new JoinerUriPickCallback(activity));
            }
        }
    }
}
