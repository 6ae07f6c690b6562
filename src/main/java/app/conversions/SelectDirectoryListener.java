/*
 * Selects or clears a whole directory's files when its checkbox changes. Checking adds each
 * non-null path not already in SelectionStore, and unchecking removes each one that is present;
 * the page is then told through notifyHost and refreshAdapter. A null file list changes no
 * selection but still triggers both calls.
 */
package app.conversions;

import android.widget.CompoundButton;

import state.SelectionStore;

import java.util.ArrayList;

public final class SelectDirectoryListener implements CompoundButton.OnCheckedChangeListener {
    public final ArrayList files;
    public final DirectoryListAdapter adapter;

    public SelectDirectoryListener(DirectoryListAdapter directoryListAdapter, ArrayList arrayList) {
        this.adapter = directoryListAdapter;
        this.files = arrayList;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            if (this.files != null) {
                for (String path : (ArrayList<String>) this.files) {
                    // The contains check stops this listener from adding a path twice.
                    if (path != null && !SelectionStore.getInstance().selectedPaths.contains(path)) {
                        SelectionStore.getInstance().selectedPaths.add(path);
                    }
                }
            }
        } else {
            if (this.files != null) {
                for (String path : (ArrayList<String>) this.files) {
                    if (path != null && SelectionStore.getInstance().selectedPaths.contains(path)) {
                        // remove(Object) takes out the first equal entry, and the match is
                        // case-sensitive, unlike FileListAdapter.isSelected.
                        SelectionStore.getInstance().selectedPaths.remove(path);
                    }
                }
            }
        }
        this.adapter.page.notifyHost();
        this.adapter.page.refreshAdapter();
    }
}
