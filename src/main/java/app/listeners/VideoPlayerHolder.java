/*
 * Holds the state for playing one file in a dialog: the activity and the path or URI string, plus
 * the video view, display name, extension and controller that are filled in once Player.start
 * runs. The listeners in this package read these fields to attach controls, start playback, or
 * word the error alert and the store search.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import app.paths.PathUtils;
import common.StorageUtils;
import grant.m4a.to.mp3.R;

public final class VideoPlayerHolder extends ActionOwner {
    public MediaController mediaController;
    public String extension;
    public String name;
    public String path;
    public VideoView videoView;
    public final Player player = new Player();
    public VideoPlayerHolder(AppCompatActivity activity, String path) {
        this.mediaController = null;
        this.activity = (Activity) activity;
        this.path = path;
    }

    public static void openPlayStore(VideoPlayerHolder holder) {

        // The search query is the extension with a leading dot, followed by audio player, limited
        // to apps; extension is set only after start has run.
        final String storeSearchUrl = "http://play.google.com/store/search?q=." + holder.extension + "+audio+player&c=apps";
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(storeSearchUrl));
        holder.activity.startActivity(intent);
    }

    /** Plays path in the VideoView of a dialog_player dialog. */
    public final class Player {
        public void start(Dialog dialog) {
            videoView = dialog.findViewById(R.id.video_view);
            // Path mode takes the name from the path, while URI mode asks DocumentFile for the
            // display name; in both cases the extension is derived from that name.
            name = StorageUtils.usesFilePaths() ? PathUtils.getFileName(path)
                    : DocumentFile.fromSingleUri(activity, Uri.parse(path)).getName();
            extension = PathUtils.getExtension(name);
            videoView.setVideoURI(Uri.parse(path));
            // The listeners are set before the dialog is shown, and playback itself starts only in
            // the prepared callback.
            videoView.setOnPreparedListener(new MediaPlayerPreparedListener(VideoPlayerHolder.this, dialog));
            videoView.setOnErrorListener(new PlaybackErrorListener(VideoPlayerHolder.this));
            dialog.show();
        }
    }
}
