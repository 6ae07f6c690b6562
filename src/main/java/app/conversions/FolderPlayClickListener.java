/*
 * Opens the player dialog for one stored path. The tapped view is hidden, and after 50 ms it is
 * shown again and AppUtils.showPlayerDialog runs with the activity held by AppContextHolder.
 */
package app.conversions;

import android.view.View;

import state.AppContextHolder;
import app.util.AppUtils;

public final class FolderPlayClickListener implements View.OnClickListener {
    public final String path;

    public FolderPlayClickListener(String str) {
        this.path = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                view.setVisibility(View.VISIBLE);
                AppUtils.showPlayerDialog(AppContextHolder.getInstance().activity, FolderPlayClickListener.this.path);
            }
        }, 50L);
    }
}
