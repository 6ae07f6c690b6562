/*
 * On success, loads the fragment's file list. On failure, it shows the no-media view and calls
 * FileListFragment.refreshAfterScan.
 */
package app.filelist;

import app.media.AdHelper;

import android.view.View;

import grant.m4a.to.mp3.R;

public final class FolderScanListener implements AdHelper.SafCallback {
    public final FileListFragment fragment;

    public FolderScanListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            this.fragment.loadFileList();
            return;
        }
        this.fragment.rootView.findViewById(R.id.no_media).setVisibility(View.VISIBLE);
        FileListFragment.refreshAfterScan();
    }
}
