/*
 * Opens FileListAdapter's action dialog for one path after a 50 ms flicker. Taps do nothing when
 * the row has no title or the shared activity is busy.
 */
package app.conversions;

import android.view.View;

import state.AppContextHolder;

public final class OpenPathClickListener implements View.OnClickListener {


	public final FileListAdapter adapter;
	public final String title;
	public final String path;

	public OpenPathClickListener(FileListAdapter adapter, String title, String path) {
		this.adapter = adapter;
		this.title = title;
		this.path = path;
	}

	@Override
	public final void onClick(final View view) {
        // The title is checked first, so a row without a title ignores taps even when the activity
        // is not busy.
        if(this.title == null) {

			return;

        }
		this.adapter.fragment.getClass();
		if (AppContextHolder.getInstance().activity.busy) {
			return;
		}
		view.setVisibility(View.INVISIBLE);
		view.postDelayed(new Runnable() {
			public final void run() {
				view.setVisibility(View.VISIBLE);
				// The action dialog gets this listener's adapter and path, which were bound when
				// the listener was created.
				FileListAdapter.showActionDialog(adapter, path);
			}
		}, 50L);
	}
}
