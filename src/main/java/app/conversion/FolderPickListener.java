/*
 * Receives the folder picked through the document picker for the settings dialog. A writable
 * folder becomes the dialog's selectedPath as a tree Uri string, is shown as .../name/, and is
 * saved under CACHE_SELECTED_STORAGE_URI, which showDialog reads on its next showing. An
 * unwritable folder leaves the selection unchanged and shows a message instead.
 */
package app.conversion;

import android.net.Uri;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.media.FilePicker;

import common.MessageHelper;
import app.util.Preferences;

import grant.m4a.to.mp3.R;

public final class FolderPickListener implements FilePicker.PickCallback {

    public final ConversionSettingsDialog owner;

    public FolderPickListener(ConversionSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onFolderPicked(Uri uri) {
        DocumentFile folder = DocumentFile.fromTreeUri(owner.activity, uri);
        if (folder.canWrite()) {
            owner.selectedPath = uri.toString();
            if (owner.dialog != null) {
                ((TextView) owner.dialog.findViewById(R.id.selected_picture_path)).setText(".../" + folder.getName() + "/");
            }
            Preferences.putString(owner.activity, "CACHE_SELECTED_STORAGE_URI", owner.selectedPath);
            return;
        }

        MessageHelper.show(owner.activity, owner.activity.getString(R.string.app_name) + " " + owner.activity.getString(R.string.prompt_cannot_save_to_folder));
    }
}
