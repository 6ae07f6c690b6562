package app.conversions;

import android.view.View;


import state.AppContextHolder;

public final class RingtoneCardClickListener implements View.OnClickListener {
    public final FileListAdapter owner;

    public RingtoneCardClickListener(FileListAdapter actionOwner) {
        this.owner = actionOwner;
    }

    @Override
    public final void onClick(View view) {
        // Clicks while the activity is busy are dropped; otherwise OpenRingtoneLinkRunnable for this view
        // runs after 50 ms.
        if (AppContextHolder.get().activity.busy) {
            return;
        }
      view.setVisibility(View.INVISIBLE);
      view.postDelayed(new OpenRingtoneLinkRunnable(view), 50);

    }
}
