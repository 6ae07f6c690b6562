/*
 * Dismisses the dialog, then calls the activity's openAudioPlayerStore when mediaType is 1 and
 * openVideoPlayerStore for any other value. The pressed button is ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import grant.m4a.to.mp3.MediaPlayerActivity;

public final class PlaybackChoiceListener implements DialogInterface.OnClickListener {
    public final MediaPlayerActivity activity;

    public PlaybackChoiceListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.mediaType == 1) {
            MediaPlayerActivity.openAudioPlayerStore(activity);
        } else
            MediaPlayerActivity.openVideoPlayerStore(activity);
    }
}
