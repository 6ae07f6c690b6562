/*
 * Robolectric tests of the two players: the dialog behind a joiner row's play button, and the
 * standalone media player screen. Robolectric's VideoView never opens its URI, so open() attaches
 * a MediaPlayer by reflection. It then prepares that player with the ffprobe duration, or reports
 * an error when ffprobe cannot read the file. That drives the same prepared and error listeners
 * the app installs. Each test starts from freshProcess, and the unplayable cases use text files
 * with audio extensions and check the store search offered in the error dialog.
 */
package grant.m4a.to.mp3;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import state.SelectionStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Before
    public void freshProcess() throws Exception {
        // Runs before each test so that state held in statics across Robolectric tests starts
        // empty.
        TestMedia.freshProcess();
    }

    /** Robolectric's external storage, new for each test. */
    static File dir() {
        return Environment.getExternalStorageDirectory();
    }

    static void idle() {
        TestMedia.idle(100);
    }

    /** The joiner opened from the main screen's Join button with the file selected. */
    static JoinerActivity joiner(String path) {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The selection is cleared first so that it holds exactly this one path.
        SelectionStore.getInstance().selectedPaths.clear();
        SelectionStore.getInstance().selectedPaths.add(path);
        base.findViewById(R.id.join_holder).performClick();
        idle();
        return Robolectric.buildActivity(JoinerActivity.class, shadowOf(base).getNextStartedActivity()).setup().get();
    }

    /** The player dialog of the joiner's first row (its play button). */
    static Dialog play(JoinerActivity joiner) {
        // Each call clicks again and returns whichever dialog is newest.
        joiner.container.getChildAt(0).findViewById(R.id.play).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * What a device's VideoView does with its URI, on Robolectric's MediaPlayer (Robolectric's
     * VideoView opens none): it holds the player, a file ffprobe reads is prepared with its
     * duration, one it cannot read fails to open (error listener).
     */
    static void open(VideoView view) {
        ShadowVideoView video = shadowOf(view);
        String path = video.getVideoURIString();
        MediaPlayer player = new MediaPlayer();
        // mMediaPlayer is VideoView's private player field, filled in the way a device's VideoView
        // fills it on opening.
        ReflectionHelpers.setField(view, "mMediaPlayer", player);
        try {
            // The duration goes from ffprobe seconds to milliseconds, so 1.0 s becomes 1000. The
            // second argument, 0, is the preparation delay. For a file ffprobe cannot read,
            // parsing its empty output throws.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                    new ShadowMediaPlayer.MediaInfo((int) (TestMedia.duration(new File(path)) * 1000), 0));
            player.setDataSource(path);
            // The VideoView's own prepared listener is used, so the app reacts as it would on a
            // device.
            player.setOnPreparedListener(video.getOnPreparedListener());
            player.prepareAsync();
        } catch (Exception e) {
            // Any failure while opening reaches the app's error listener as MEDIA_ERROR_UNKNOWN.
            video.getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        // Lets the asynchronous prepare, and any dialog it leads to, run on the looper.
        idle();
    }

    static File unplayable(String name) throws Exception {
        File file = new File(dir(), name);
        // The text content with an audio extension is something ffprobe cannot read.
        Files.writeString(file.toPath(), "not audio");
        return file;
    }

    /** The store search the error dialog's "Go to store" button opens. */
    static String storeSearch(AlertDialog error, android.app.Activity activity) {
        // The neutral button opens the store. The started intent's data string is the search
        // address.
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void playerDialogPlaysTheFileWithAlwaysShownControls() throws Exception {
        String a = TestMedia.tone(dir(), "a.m4a", 1).getPath();
        Dialog dialog = play(joiner(a));
        VideoView video = dialog.findViewById(R.id.video_view);
        assertEquals(a, shadowOf(video).getVideoURIString());

        open(video);
        ViewGroup wrapper = dialog.findViewById(R.id.videoViewWrapper);
        // The second child of the wrapper is the MediaController placed beside the VideoView.
        assertEquals(2, wrapper.getChildCount());
        android.widget.MediaController controller = (android.widget.MediaController) wrapper.getChildAt(1);
        assertTrue(controller.isShowing());
        controller.hide();
        // Calling hide() leaves the controls showing.
        assertTrue(controller.isShowing());
        // Preparing puts the video in the START state.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void playerDialogOffersTheStoreForAnUnplayableFile() throws Exception {
        JoinerActivity joiner = joiner(unplayable("bad.m4b").getPath());
        open(play(joiner).findViewById(R.id.video_view));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) error.findViewById(android.R.id.message)).getText().toString();
        // The message names the extension in upper case with spaces around it, so "bad.m4b" gives
        // " .M4B ".
        assertTrue(message, message.contains(" .M4B "));
        // The query is the lower-case extension plus "audio player" in the apps category. The
        // button also closes the error dialog.
        assertEquals("http://play.google.com/store/search?q=.m4b+audio+player&c=apps", storeSearch(error, joiner));
        assertFalse(error.isShowing());

        // A second play gives a fresh error dialog. Its OK only closes it, and the joiner starts
        // nothing.
        open(play(joiner).findViewById(R.id.video_view));
        error = (AlertDialog) ShadowDialog.getLatestDialog();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(error.isShowing());
        assertNull(shadowOf(joiner).getNextStartedActivity());
    }

    static MediaPlayerActivity mediaPlayer(String path) {
        // The screen reads its file from the PATH extra and MEDIA_TYPE from "1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
                .putExtra("PATH", path).putExtra("MEDIA_TYPE", "1");
        return Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void mediaPlayerScreenPlaysSharesAndLeaves() throws Exception {
        File song = TestMedia.tone(dir(), "song.m4a", 1);
        MediaPlayerActivity player = mediaPlayer(song.getPath());
        assertEquals("song.m4a", player.getSupportActionBar().getTitle());
        VideoView video = player.findViewById(R.id.video);
        // The screen starts playback during setup, before the player is even opened.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        open(video);
        assertTrue(player.mediaController.isShowing());
        player.mediaController.hide();
        assertTrue(player.mediaController.isShowing());

        // Share: a SEND of the file through the app's FileProvider, when an app takes it.
        ComponentName sharer = new ComponentName("share.app", "share.app.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        // Registers an activity with a SEND filter for any type, so the share intent has somewhere
        // to resolve.
        shadowOf(player.getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(player.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        shadowOf(player).clickMenuItem(R.id.action_share_file);
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes through the app's provider authority, with a path ending in the file
        // name.
        assertEquals("grant.m4a.to.mp3.file.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/song.m4a"));

        // The up (home) item finishes the screen.
        shadowOf(player).clickMenuItem(android.R.id.home);
        assertTrue(player.isFinishing());
    }

    @Test
    public void mediaPlayerScreenOffersTheStoreForAnUnplayableFile() throws Exception {
        // The same failure as the dialog case, but on the screen, with the .m4r extension.
        MediaPlayerActivity player = mediaPlayer(unplayable("bad.m4r").getPath());
        VideoView video = player.findViewById(R.id.video);
        open(video);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString().contains(" .M4R "));
        assertEquals("http://play.google.com/store/search?q=.m4r+audio+player&c=apps", storeSearch(error, player));

        open(video);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(player.isFinishing());
    }
}
