/*
 * Runs after the batch screen's storage-access request. When access is granted, it opens a
 * multi-file picker: the path-based FolderPicker with BatchPickerFilesListener when
 * StorageUtils.usesFilePaths() is true, otherwise the activity's fileHelper with
 * BatchPickerUrisListener.
 */
package app.listeners;

import common.StorageUtils;
import grant.m4a.to.mp3.BatchPickerActivity;
import app.media.AdHelper;
import app.media.FolderPicker;

/**
 * Count 2 (several files) is passed to whichever picker is used; nothing opens when access is denied.
 */
public final class BatchPickerPermissionListener implements AdHelper.SafCallback {
    public final BatchPickerActivity activity;

    @Override
    public final void onResult(boolean granted) {

        if (granted) {
            if (StorageUtils.usesFilePaths()) {
                BatchPickerActivity picker = this.activity;
                String[] extensions = BatchPickerActivity.SUPPORTED_EXTENSIONS;

                // The picked files reach the activity only through
                // BatchPickerFilesListener.onFilesPicked, not as a return value.
                FolderPicker.pick(picker, 2, new BatchPickerFilesListener(picker));
            } else {
                BatchPickerActivity picker = this.activity;
                picker.fileHelper.pick(2, new BatchPickerUrisListener(picker));
            }
        }
    }

    public BatchPickerPermissionListener(BatchPickerActivity activity) {
        this.activity = activity;
    }
}
