/*
 * Mirrors a folder-list row checkbox into the shared SelectionStore and then tells the fragment's
 * host to refresh.
 */
package app.conversions;

import android.widget.CompoundButton;

import state.SelectionStore;

public final class FileCheckListener implements CompoundButton.OnCheckedChangeListener {

	public final FolderFilesAdapter adapter;
	public final String path;

	public FileCheckListener(FolderFilesAdapter adapter, String path) {
		this.adapter = adapter;
		this.path = path;
	}

	@Override
	public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if(isChecked) {
            // getClass on the fragment throws if the fragment is null, before the store is
            // touched.
            adapter.fragment.getClass();
            // Checking adds a path only when it is not yet present, by exact string match, so the
            // store holds it once.
            if(!SelectionStore.getInstance().selectedPaths.contains(path)) {
                SelectionStore.getInstance().selectedPaths.add(path);
            }
        }else {
            adapter.fragment.getClass();
            if(SelectionStore.getInstance().selectedPaths.contains(path)) {
                SelectionStore.getInstance().selectedPaths.remove(path);
            }
        }
        // Runs after every toggle, including ones that left the store unchanged.
        adapter.fragment.notifyHost();
	}
}
