/*
 * Opens the player dialog for the entry at index in JoinerActivity.files, after a brief
 * hide-and-show of the button. index is fixed when the row is built, so it matches the list only
 * until the list changes and the rows are rebuilt.
 */
package grant.m4a.to.mp3;

import android.view.View;

import app.util.AppUtils;


/* Listener for play button */
public final class PlayClickListener implements View.OnClickListener {
	
	/* Parameter */
	public final JoinerActivity activity;
	public final int index;
	
	public PlayClickListener(JoinerActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}
	
	@Override
	public void onClick(final View view) {
		view.setVisibility(View.INVISIBLE);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
				AppUtils.showPlayerDialog(activity, activity.files.get(index));
			}
		}, 50);
	}
}
