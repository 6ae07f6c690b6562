/*
 * Handles the cancel button of the conversion settings dialog. The button hides itself; 100 ms
 * later it reappears, the owner's dialog is dismissed and the base activity's selection display is
 * refreshed. When clearSelection is 1, the shared SelectionStore selection is emptied before that
 * refresh.
 */
package app.conversion;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import grant.m4a.to.mp3.BaseActivity;

import state.SelectionStore;

// ─────────────────────────────────────────────
// Click listeners
// Listens for click on cancel action
// ─────────────────────────────────────────────
public final class CancelClickListener implements View.OnClickListener {

    /**
     * 1 clears the selected paths on cancel; any other value keeps them.
     */
    public final int clearSelection;
    public final ConversionSettingsDialog owner;

    public CancelClickListener(ConversionSettingsDialog owner, int clearSelection) {
        this.owner = owner;
        this.clearSelection = clearSelection;
    }

    @Override
    public void onClick(View view) {
        // Act after a short delay
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);

                AppCompatDialog dialog = owner.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Either branch refreshes an attached base activity. Clearing first means the
                // refresh already sees the empty selection.
                if (clearSelection == 1) {
                    SelectionStore.get().selectedPaths.clear();

                    BaseActivity baseActivity = owner.baseActivity;
                    if (baseActivity != null) {
                        baseActivity.updateSelectionUi();
                    }
                } else {
                    BaseActivity baseActivity = owner.baseActivity;
                    if (baseActivity != null) {
                        baseActivity.updateSelectionUi();
                    }
                }
            }
        }, 100L);
    }
}
