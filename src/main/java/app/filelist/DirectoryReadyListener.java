/*
 * Reloads the fragment's directory list only when access succeeded. A failed result does nothing.
 */
package app.filelist;

import app.media.AdHelper;

public final class DirectoryReadyListener implements AdHelper.SafCallback {
    public final DirectoryFragment fragment;

    @Override
    public final void onResult(boolean success) {
        if (success) {
            this.fragment.reloadDirectories();
        }
    }

    public DirectoryReadyListener(DirectoryFragment fragment) {
        this.fragment = fragment;
    }
}
