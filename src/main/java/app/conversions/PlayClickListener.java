/*
 * Opens the player dialog on the BatchPickerActivity for one batch file, after the play button
 * flickers for 50 ms.
 */
package app.conversions;

import android.view.View;

import app.util.AppUtils;

public final class PlayClickListener implements View.OnClickListener {

    public final BatchPickerAdapter adapter;
    public final String path;

    public PlayClickListener(BatchPickerAdapter adapter, String path) {
        this.adapter = adapter;
        this.path = path;
    }

    @Override
    public final void onClick(final View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            public final void run() {
                view.setVisibility(View.VISIBLE);
                // Uses the adapter's activity rather than the shared one, so the dialog opens over
                // the batch picker screen.
                AppUtils.showPlayerDialog(adapter.activity, path);
            }
            }, 50L);
    }
}
