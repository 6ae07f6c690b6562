/*
 * Opens the player dialog on the shared activity for one path after a 50 ms flicker, and ignores
 * taps on rows whose title is null.
 */
package app.conversions;

import android.view.View;

import app.util.AppUtils;

import state.AppContextHolder;

public final class PlayPathClickListener implements View.OnClickListener {


	public PlayPathClickListener(String title, String path) {
         this.title = title;
		this.path = path;
	}


	public final String title;
	public final String path;

	@Override
	public final void onClick(final View view) {
        // Unlike OpenPathClickListener, this does not check the busy flag, so the player can open
        // while the activity is busy.
        if(this.title == null) {

            return;

        }
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            public final void run() {
                view.setVisibility(View.VISIBLE);
                AppUtils.showPlayerDialog(AppContextHolder.getInstance().activity, path);
            }
            }, 50L);
	}
}
