/*
 * Mirrors a FileListAdapter row checkbox into SelectionStore and ignores a null path. It then asks
 * the shared activity to refresh its selection display, so that display stays in step with the
 * store.
 */
package app.conversions;

import android.widget.CompoundButton;

import state.AppContextHolder;
import state.SelectionStore;

public final class NullSafeCheckListener implements CompoundButton.OnCheckedChangeListener {

	public final FileListAdapter adapter;
	public final String path;

	public NullSafeCheckListener(FileListAdapter adapter, String path) {
		this.adapter = adapter;
		this.path = path;
	}

	@Override
	public final void onCheckedChanged(CompoundButton view, boolean isChecked) {

		if (isChecked) {
            adapter.fragment.getClass();
            // A null path is neither added nor removed, and a path already present is not added
            // twice.
            if (path != null && !SelectionStore.getInstance().selectedPaths.contains(path)) {
                SelectionStore.getInstance().selectedPaths.add(path);
            }
		} else {
            adapter.fragment.getClass();
            if (path != null && SelectionStore.getInstance().selectedPaths.contains(path)) {
                SelectionStore.getInstance().selectedPaths.remove(path);
            }
        }
        this.adapter.fragment.getClass();
        // Called after every toggle, even when the store did not change.
        AppContextHolder.getInstance().activity.updateSelectionUi();
	}
}
