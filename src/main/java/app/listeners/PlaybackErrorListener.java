/*
 * Handles a playback error in the player dialog. It shows a non-cancelable alert that names the
 * file's extension in upper case and offers three buttons. The go-to-store button and the
 * yes-labelled button both open a store search through the holder; the no-labelled button goes to
 * DeclineViewerListener.
 */
package app.listeners;

import android.media.MediaPlayer;

import androidx.appcompat.app.AlertDialog;

import grant.m4a.to.mp3.R;

import java.util.Locale;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final VideoPlayerHolder host;

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {

        VideoPlayerHolder holder = this.host;

        // No alert is built once the activity is destroyed. The positive slot carries the no label
        // and the negative slot the yes label, each with its own listener.
        if (!holder.activity.isDestroyed())
            new AlertDialog.Builder(holder.activity).setCancelable(false).
                    setMessage(holder.activity.getString(R.string.app_name) + " " +

                    holder.activity.getString(R.string.prompt_can_not_play_file) + " ." +
                            holder.extension.toUpperCase(Locale.getDefault()) + " " +
                            holder.activity.getString(R.string.prompt_file_1) + "\n\n" +

                            holder.activity.getString(R.string.prompt_install_viewer) + " ." +
                            holder.extension.toUpperCase(Locale.getDefault()) + " " +
                            holder.activity.getString(R.string.prompt_file_2)).

                    setNeutralButton(holder.activity.getString(R.string.prompt_go_to_store), new StoreLinkClickListener(holder)).
                    setPositiveButton(holder.activity.getString(R.string.no), new DeclineViewerListener(holder)).
                    setNegativeButton(holder.activity.getString(R.string.yes), new InstallViewerListener(holder)).
                    create().show();

        // Returning true tells MediaPlayer the error was handled, so its completion listener is
        // not called afterwards.
        return true;
    }

    public PlaybackErrorListener(VideoPlayerHolder host) {
        this.host = host;
    }
}
