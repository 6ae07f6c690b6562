/*
 * Deferred step of a tap: built with the tapped view, it makes that view visible and opens the
 * ringtone link through the activity AppContextHolder holds.
 */
package app.conversions;

import android.view.View;

import app.util.AppUtils;
import state.AppContextHolder;

public final class OpenRingtoneLinkRunnable implements Runnable {
    public final View view;

    public OpenRingtoneLinkRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // The view is shown again before the link opens.
        view.setVisibility(View.VISIBLE);
        AppUtils.openRingtoneLink(AppContextHolder.get().activity);
    }
}
