package app.conversion;

import android.widget.TextView;

import app.media.FolderPicker;

import common.MessageHelper;
import app.util.Preferences;

import grant.m4a.to.mp3.R;

import java.io.File;

/**
 * The folder picker's answer in file-path mode: the File twin of FolderPickListener.
 */
public final class FolderPickCallback implements FolderPicker.FolderCallback {

    public final ConversionSettingsDialog owner;

    public FolderPickCallback(ConversionSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onFolderPicked(File folder) {
        // Only a writable folder becomes the destination. Its path is cached under
        // "CACHE_SELECTED_STORAGE_URI" so that showDialog can restore it next time.
        if (folder.canWrite()) {
            owner.selectedPath = folder.getPath();
            if (owner.dialog != null) {
                ((TextView) owner.dialog.findViewById(R.id.selected_picture_path)).setText(owner.selectedPath);
            }
            Preferences.putString(owner.activity, "CACHE_SELECTED_STORAGE_URI", owner.selectedPath);
            return;
        }

        MessageHelper.show(owner.activity, owner.activity.getString(R.string.app_name) + " " + owner.activity.getString(R.string.prompt_cannot_save_to_folder));
    }
}
