/*
 * Keeps the shared SelectionStore's selectedPaths list in step with a checkbox. Checking adds this
 * listener's path unless it is already present, so each path is listed at most once; unchecking
 * removes it, and a null path changes nothing. The activity's selection UI is refreshed after
 * every change.
 */
package app.conversions;

import android.widget.CompoundButton;

import state.AppContextHolder;
import state.SelectionStore;

public final class CheckedSelectionListener implements CompoundButton.OnCheckedChangeListener {
    public final FileListAdapter owner;
    public final String path;

    public CheckedSelectionListener(FileListAdapter actionOwner, String path) {
        this.owner = actionOwner;
        this.path = path;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean select) {
        if (select) {
            if (path != null && !SelectionStore.get().selectedPaths.contains(path)) {
                SelectionStore.get().selectedPaths.add(path);
            }
        } else {
            if (path != null && SelectionStore.get().selectedPaths.contains(path)) {
                SelectionStore.get().selectedPaths.remove(path);
            }
        }

        AppContextHolder.get().activity.updateSelectionUi();
    }
}
