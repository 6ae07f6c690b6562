/*
 * Dismisses the dialog and, whichever button was pressed, calls openAudioPlayerStore for mediaType
 * 1 or openVideoPlayerStore for any other value, exactly as PlaybackChoiceListener does.
 */
package app.listeners;

import android.content.DialogInterface;

import grant.m4a.to.mp3.MediaPlayerActivity;

public final class PlaybackRetryListener implements DialogInterface.OnClickListener {
    public final MediaPlayerActivity activity;

    public PlaybackRetryListener(MediaPlayerActivity activity) {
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
