package app.conversion;

import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.media.FilePicker;
import app.media.FolderPicker;
import app.util.Preferences;

import grant.m4a.to.mp3.R;

import java.io.File;

/**
 * Receives the folder (file-path mode) or document tree chosen as the cut's output folder and
 * enables the save button.
 */
public final class FolderSelectListener implements FilePicker.PickCallback, FolderPicker.FolderCallback {

    public final AudioCutTask owner;

    public FolderSelectListener(AudioCutTask owner) {
        this.owner = owner;
    }

    @Override
    public void onFolderPicked(File folder) {
        setFolder(folder.getPath());
    }

    @Override
    public void onFolderPicked(Uri treeUri) {
        setFolder(treeUri.toString());
    }

    public void setFolder(String folder) {
        owner.folder = folder;
        Preferences.putString(owner.activity, "CACHE_SELECTED_STORAGE_URI", owner.folder);
        if (owner.dialog != null) {
            ((TextView) owner.dialog.findViewById(R.id.selected_picture_path)).setText(AudioCutTask.label(owner.activity, owner.folder));
            owner.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
    }
}
