/*
 * Lets the user untick files from the shared selection. The view click builds a list dialog with
 * every entry ticked, each tick change is stored in checked, and OK removes the unticked paths
 * from SelectionStore and updates the settings dialog's count. checked is indexed like the
 * selection list, so that list must not change while the dialog is open.
 */
package app.conversion;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import grant.m4a.to.mp3.R;
import grant.m4a.to.mp3.core.RequestService;

import java.util.ArrayList;

import state.SelectionStore;

/**
 * Edits the selection of several files: a list with every file ticked, and OK drops the files
 * that were unticked from the shared selection.
 */
public final class EditClickListener implements View.OnClickListener, DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {

    public final ConversionSettingsDialog owner;
    public boolean[] checked;

    public EditClickListener(ConversionSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ArrayList<String> paths = SelectionStore.get().selectedPaths;
        String[] names = new String[paths.size()];
        // checked serves as the dialog's initial state and as the array the per-item callback
        // updates.
        checked = new boolean[paths.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = RequestService.displayName(owner.activity, paths.get(i), false);
            checked[i] = true;
        }
        new AlertDialog.Builder(owner.activity)
                .setMultiChoiceItems(names, checked, this)
                .setPositiveButton(R.string.okay, this)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }

    /** OK: removes the unticked files and shows the new count. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList<String> paths = SelectionStore.get().selectedPaths;
        // Walks from the end so each removal leaves the lower indices in place; e.g. unticking 1
        // and 3 of four removes 3, then 1.
        for (int i = checked.length - 1; i >= 0; i--) {
            if (!checked[i]) {
                paths.remove(i);
            }
        }
        ((TextView) owner.dialog.findViewById(R.id.file_name_display)).setText(paths.size() + " " + owner.activity.getString(R.string.selections));
        // Without baseActivity, only the count text in the settings dialog is updated.
        if (owner.baseActivity != null) {
            owner.baseActivity.updateSelectionUi();
        }
    }
}
