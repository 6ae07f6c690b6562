/*
 * Runs once the video view's player is prepared. If the activity is not closing and the player
 * dialog is still showing, it builds a MediaController for the holder and attaches it to the video
 * view. It then moves the controller into the dialog's videoViewWrapper frame and starts playback.
 * Any exception is printed and otherwise ignored.
 */
package app.listeners;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import common.StorageUtils;
import grant.m4a.to.mp3.R;

public final class MediaPlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final Dialog dialog;
    public final VideoPlayerHolder host;

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {

        try {
            // When the dialog is gone, nothing is attached and playback never starts.
            if (!StorageUtils.isClosing(this.host.activity) && this.dialog != null && this.dialog.isShowing()) {
                this.host.mediaController = new MediaController(this.host.activity) {
                    // Keeps the controls on screen instead of letting them hide.
                    @Override
                    public final void hide() {
                        host.mediaController.show();
                    }
                };
                this.host.videoView.setMediaController(this.host.mediaController);
                // After anchoring, the controller already has a parent. It must be removed from
                // that parent before it can be added to the wrapper frame, because addView throws
                // for a view that still has a parent.
                this.host.mediaController.setAnchorView(this.host.videoView);
                ((ViewGroup) this.host.mediaController.getParent()).removeView(this.host.mediaController);
                ((FrameLayout) dialog.findViewById(R.id.videoViewWrapper)).addView(this.host.mediaController);
                this.host.mediaController.show();
                this.host.videoView.start();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public MediaPlayerPreparedListener(VideoPlayerHolder host, Dialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }
}
