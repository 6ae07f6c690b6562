/*
 * Handles the answer to AdHelper's storage prompt for the settings dialog, and starts a folder
 * pick only when the answer is true. In file-path mode FolderPicker reports to FolderPickCallback.
 * The pick is hosted by the app context's activity when a base activity owns the dialog, otherwise
 * by the batch activity. In the other mode the owner's picker helper reports to
 * FolderPickListener.
 */
package app.conversion;

import androidx.appcompat.app.AppCompatActivity;

import app.media.AdHelper;
import app.media.FilePicker;
import app.media.FolderPicker;

import common.StorageUtils;

import state.AppContextHolder;

public final class StorageChoiceListener implements AdHelper.SafCallback {

    public final ConversionSettingsDialog owner;

    public StorageChoiceListener(ConversionSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean useDocumentTree) {
        if (!useDocumentTree) return;

        if (StorageUtils.usesFilePaths()) {
            AppCompatActivity host = owner.batchActivity != null ? owner.batchActivity : null;
            FolderPicker.pickFolder(owner.baseActivity != null ? AppContextHolder.get().activity : host, new FolderPickCallback(owner));
            return;
        }

        FilePicker picker = owner.batchActivity != null ? owner.batchActivity.fileHelper : null;
        (owner.baseActivity != null ? owner.baseActivity.helper : picker).pick(new FolderPickListener(owner));
    }
}
