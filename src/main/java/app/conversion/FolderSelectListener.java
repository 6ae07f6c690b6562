package app.conversion;

import android.net.Uri;

import app.media.FilePicker;
import app.media.FolderPicker;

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
        AudioCutTask.showFolder(owner.activity, owner.dialog, folder);
    }
}
