package app.conversion;

import android.view.View;

import app.media.AdHelper;

// Click listeners
// ─────────────────────────────────────────────
public final class SelectPathClickListener implements View.OnClickListener {

    public final ConversionSettingsDialog owner;

    public SelectPathClickListener(ConversionSettingsDialog owner) {
        this.owner = owner;
    }

    /**
     * After a 100 ms delay the view is made visible again and storage access is requested. The
     * answer goes to StorageChoiceListener, which opens the folder picker.
     */
    @Override
    public void onClick(View view) {
        // Act after a short delay
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                AdHelper.requestAccess(owner.activity, new StorageChoiceListener(owner));
            }
        }, 100L);
    }
}
