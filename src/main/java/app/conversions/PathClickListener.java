/*
 * Opens the player dialog for a fixed path string given at construction. The tapped view is hidden
 * for 50 ms, then made visible again before AppUtils.showPlayerDialog runs with that path.
 */
package app.conversions;

import android.view.View;


import app.util.AppUtils;
import state.AppContextHolder;

public final class PathClickListener implements View.OnClickListener {
    public final String path;

    public PathClickListener(String path) {
        this.path = path;
    }

    @Override
    public void onClick(final View view) {
      view.setVisibility(View.INVISIBLE);
      view.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        AppUtils.showPlayerDialog(AppContextHolder.get().activity, path);
                    }
                }
                , 50);


    }
}
