/*
 * Receives the result of the cutter's storage-access request and, on success, opens a single-file
 * picker. That is the path-based FolderPicker with CutterFilesListener when
 * StorageUtils.usesFilePaths() is true, otherwise the activity's filePicker with
 * CutterUrisListener.
 */
package app.listeners;

import common.StorageUtils;
import grant.m4a.to.mp3.CutterActivity;
import app.media.AdHelper;
import app.media.FolderPicker;

/**
 * Count 1 (one file) is passed to whichever picker is used; nothing opens when access is denied.
 */
public final class CutterPermissionListener implements AdHelper.SafCallback {
    public final CutterActivity activity;

    @Override
    public final void onResult(boolean granted) {

        if (granted) {
            // This choice decides which listener runs, and so whether loadFile later receives a
            // file path or a URI string.
            if (StorageUtils.usesFilePaths()) {
                CutterActivity cutter = this.activity;
                String[] formats = CutterActivity.SUPPORTED_FORMATS;

                FolderPicker.pick(cutter, 1, new CutterFilesListener(cutter));
            } else {
                CutterActivity cutter = this.activity;
                cutter.filePicker.pick(1, new CutterUrisListener(cutter));
            }
        }
    }

    public CutterPermissionListener(CutterActivity activity) {
        this.activity = activity;
    }
}
