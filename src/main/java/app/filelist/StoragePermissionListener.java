package app.filelist;

import app.media.AdHelper;
import app.media.FolderPicker;
import common.StorageUtils;
import state.AppContextHolder;
import state.SelectionStore;

/**
 * Does nothing when access is denied.
 */
public final class StoragePermissionListener implements AdHelper.SafCallback {
    public final FileListFragment fragment;

    public StoragePermissionListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            // Both pickers get count 2: several files.
            if (StorageUtils.usesFilePaths()) {
                FolderPicker.pick(AppContextHolder.getInstance().activity, 2, new BatchFileSelectionCallback());
            } else {
                AppContextHolder.getInstance().activity.helper.pick(2, new FilePickCallback());
            }
            // When nothing was scanned yet, the list loads now without waiting for the picker
            // result.
            if (SelectionStore.getInstance().allPaths.size() == 0) {
                this.fragment.loadFileList();
            }
        }
    }
}
