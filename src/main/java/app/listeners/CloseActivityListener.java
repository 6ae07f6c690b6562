/*
 * Closes the media player screen from a dialog button by first dismissing the dialog and then
 * finishing the activity; which button was pressed is ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import grant.m4a.to.mp3.MediaPlayerActivity;

public final class CloseActivityListener implements DialogInterface.OnClickListener {
    public final MediaPlayerActivity activity;

    public CloseActivityListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int button) {
        dialogInterface.dismiss();
        activity.finish();
    }
}
