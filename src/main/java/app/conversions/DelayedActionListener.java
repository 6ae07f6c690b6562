/*
 * Handles a tap that opens FileListAdapter's action dialog for one path. The tap is dropped while
 * the activity reports busy. Otherwise the tapped view is hidden, and 50 ms later it is shown
 * again just before showActionDialog(owner, path) runs.
 */
package app.conversions;

import android.view.View;


import state.AppContextHolder;

public final class DelayedActionListener implements View.OnClickListener {
    public final FileListAdapter owner;
    public final String path;

    public DelayedActionListener(FileListAdapter actionOwner, String path) {
        this.owner = actionOwner;
        this.path = path;
    }

    @Override
    public final void onClick(final View view) {
        if (AppContextHolder.get().activity.busy) {
            return;
        }
      view.setVisibility(View.INVISIBLE);
      view.postDelayed(
                new Runnable() {
                    @Override
                    public final void run() {
                        view.setVisibility(View.VISIBLE);
                        FileListAdapter.showActionDialog(owner, path);
                    }
                }
                , 50);

    }
}
