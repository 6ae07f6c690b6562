package app.filelist;

import app.media.AdHelper;
import app.media.FolderPicker;
import util.StorageUtils;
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
            // Both pickers use request code 2.
            if (StorageUtils.useFolderPicker()) {
                FolderPicker.pick(AppContextHolder.getInstance().activity, 2, new BatchFileSelectionCallback());
            } else {
                AppContextHolder.getInstance().activity.helper.pickFiles(2, new FilePickCallback());
            }
            // When nothing is selected yet, the list loads now without waiting for the picker
            // result.
            if (SelectionStore.getInstance().paths.size() == 0) {
                this.fragment.loadFileList();
            }
        }
    }
}
