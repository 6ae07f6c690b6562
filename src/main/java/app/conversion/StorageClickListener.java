package app.conversion;

import android.view.View;

import app.media.AdHelper;
import app.media.FolderPicker;
import common.StorageUtils;

// Click listeners
// ─────────────────────────────────────────────
public final class StorageClickListener implements View.OnClickListener {

    public final AudioCutTask owner;

    public StorageClickListener(AudioCutTask owner) {
        this.owner = owner;
    }

    /**
     * After a 100 ms delay the view is made visible again and a folder is picked: with the folder
     * picker in file-path mode, else through tree access. It is delivered to FolderSelectListener.
     */
    @Override
    public void onClick(View view) {
        // Act after a short delay
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                if (StorageUtils.usesFilePaths())
                    FolderPicker.pickFolder(owner.activity, new FolderSelectListener(owner));
                else
                    AdHelper.requestTreeAccess(owner.activity, new FolderSelectListener(owner));
            }
        }, 100L);
    }
}
