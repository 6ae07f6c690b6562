// Stand-in for ExoMedia's AudioPlayer: plays a Uri through android.media.MediaPlayer.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class AudioPlayer {

    final Context context;
    final MediaPlayer player = new MediaPlayer();
    OnPreparedListener onPreparedListener;
    OnCompletionListener onCompletionListener;
    // Until the media is prepared, start and seekTo are kept and applied once it is.
    boolean prepared, startWhenPrepared;
    long seekWhenPrepared;
    // A seek's target, given as the position until the MediaPlayer reports the seek complete (-1: none).
    long pendingSeek = -1;

    public AudioPlayer(Context context) {
        this.context = context;
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (seekWhenPrepared > 0) seekTo(seekWhenPrepared);
            if (startWhenPrepared) mp.start();
            if (onPreparedListener != null) onPreparedListener.onPrepared();
        });
        player.setOnSeekCompleteListener(mp -> pendingSeek = -1);
        player.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) onCompletionListener.onCompletion();
        });
    }

    /** Prepares in the background; failures leave the player silent, as ExoMedia reports them only to its error listener. */
    public void setMedia(Uri uri) {
        player.reset();
        prepared = startWhenPrepared = false;
        seekWhenPrepared = 0;
        pendingSeek = -1;
        try {
            player.setDataSource(context, uri);
            player.prepareAsync();
        } catch (Exception e) {
            // Nothing to play.
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void start() {
        if (prepared) player.start();
        else startWhenPrepared = true;
    }

    public void pause() {
        if (prepared) player.pause();
        startWhenPrepared = false;
    }

    public void stop() {
        pause();
        seekTo(0);
    }

    public void seekTo(long milliseconds) {
        if (prepared) {
            pendingSeek = milliseconds;
            player.seekTo((int) milliseconds);
        } else seekWhenPrepared = milliseconds;
    }

    public long getCurrentPosition() {
        if (!prepared) return seekWhenPrepared;
        return pendingSeek >= 0 ? pendingSeek : player.getCurrentPosition();
    }

    public void release() {
        prepared = false;
        player.release();
    }
}
