/*
 * Runs one second after a cancel: it makes the fragment's root visible and lets updateRequestBar
 * decide the bar from session state.
 */
package app.filelist;

import android.view.View;

public final class ShowRequestBarTask implements Runnable {
    public final ConversionsFragment fragment;

    @Override
    public final void run() {
        this.fragment.rootView.setVisibility(View.VISIBLE);
        this.fragment.updateRequestBar();
    }

    public ShowRequestBarTask(ConversionsFragment fragment) {
        this.fragment = fragment;
    }
}
