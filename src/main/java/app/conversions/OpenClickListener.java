/*
 * Opens the ringtone link through AppUtils after a 50 ms flicker of the tapped view, unless the
 * shared activity is busy.
 */
package app.conversions;

import android.view.View;

import app.util.AppUtils;

import state.AppContextHolder;

public final class OpenClickListener implements View.OnClickListener {

	public final FileListAdapter adapter;
    public OpenClickListener(FileListAdapter adapter) {
        this.adapter = adapter;
    }

	@Override
	public final void onClick(final View view) {
        // The adapter is used only for this getClass call, which throws if the fragment is null.
        adapter.fragment.getClass();
        if (AppContextHolder.getInstance().activity.busy) {
            return;
        }
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            public final void run() {
                view.setVisibility(View.VISIBLE);
                AppUtils.openRingtoneLink(AppContextHolder.getInstance().activity);
            }
            }, 50L);
	}
}
