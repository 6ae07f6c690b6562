package app.conversion;

import android.view.View;

import app.media.AdHelper;

// Click listeners
// ─────────────────────────────────────────────
public final class StorageClickListener implements View.OnClickListener {

    public final AudioCutTask owner;

    public StorageClickListener(AudioCutTask owner) {
        this.owner = owner;
    }

    /**
     * After a 100 ms delay the view is made visible again and tree access is requested. The chosen
     * folder is delivered to FolderSelectListener.
     */
    @Override
    public void onClick(View view) {
        // Act after a short delay
        com.google.android.gms.measurement.internal.a_2.a(view, 4).postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                AdHelper.requestTreeAccess(owner.activity, new FolderSelectListener(owner));
            }
        }, 100L);
    }
}
