package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * extension is not set by the constructor and must be set before openPlayStore, since it goes into
 * the search query.
 */
public final class VideoPlayerHolder {
    public Activity activity;
    public MediaController mediaController;
    public String extension;
    public String name;
    public String path;
    public VideoView videoView;
    public VideoPlayerHolder(AppCompatActivity activity, String path) {
        this.mediaController = null;
        this.activity = (Activity) activity;
        this.path = path;
    }

    /**
     * Opens a store app search for the extension followed by "audio player". startActivity throws
     * if no app can view the link.
     */
    public static void openPlayStore(VideoPlayerHolder videoPlayerHolder) {

        VideoPlayerHolder holder = videoPlayerHolder;
        final String file = androidx.activity.c_2.c(new StringBuilder().append("http://play.google.com/store/search?q=."), holder.extension, "+audio+player&c=apps");
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(file));
        holder.activity.startActivity(intent);
    }
}
