package app.conversions;

import android.view.View;

import com.google.android.gms.measurement.internal.a_2;

import state.AppContextHolder;

public final class ClickDelayListener implements View.OnClickListener {
    public final FileListAdapter owner;

    public ClickDelayListener(FileListAdapter actionOwner) {
        this.owner = actionOwner;
    }

    @Override
    public final void onClick(View view) {
        // Clicks while the activity is busy are dropped; otherwise ShowViewRunnable for this view
        // runs after 50 ms.
        if (AppContextHolder.get().activity.busy) {
            return;
        }
      a_2.a(view, 4).postDelayed(new ShowViewRunnable(view), 50);

    }
}
