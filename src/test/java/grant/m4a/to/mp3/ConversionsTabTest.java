/*
 * Drives the main activity's second tab, which lists finished conversions stored through
 * PrefsHelper, and the request queue card shown on that tab. Each test writes audio or empty files
 * under the Music folder of Robolectric's external storage. It then opens the tab through openTab
 * or ConvertTest.openDialog, clicks row buttons and answers dialogs with ConvertTest's static
 * helpers. The checks cover files on disk, stored conversions, stored requests, toasts and the
 * activities that get started. TestMedia.freshProcess runs before every test.
 */
package grant.m4a.to.mp3;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.conversion.RequestStorage;
import app.filelist.ConversionsFragment;
import grant.m4a.to.mp3.core.RequestService;
import model.ConversionItem;
import prefs.PrefsHelper;
import state.SelectionStore;

import static grant.m4a.to.mp3.ConvertTest.answer;
import static grant.m4a.to.mp3.TestMedia.idle;
import static grant.m4a.to.mp3.ConvertTest.row;
import static grant.m4a.to.mp3.ConvertTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversionsTabTest {
    /**
     * Folder that the tone files are written into and that the renames in this class stay inside.
     */
    final File music = new File(Environment.getExternalStorageDirectory(), "Music");
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearSelection() throws Exception {
        TestMedia.freshProcess();
    }

    /** The main screen on its conversions tab, with the files recorded as finished conversions. */
    ConversionsFragment openTab(File... files) {
        // Each file is stored as a finished conversion before the activity is built, so the
        // records already exist when the tab first loads.
        for (File file : files) {
            new PrefsHelper(app).updateItem(new ConversionItem(file.getPath()));
        }
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Page index 1 is the conversions tab, and index 0 is the file tab that BaseActivityTest
        // inspects.
        main.viewPager.setCurrentItem(1);
        idle(100);
        return main.conversionsFragment;
    }

    @Test
    public void aListedFilePlaysAndIsShared() throws Exception {
        File song = TestMedia.tone(music, "song.mp3", 1);
        ConversionsFragment tab = openTab(song);
        assertEquals("song.mp3", text(row(tab, 0), R.id.file_name));
        assertEquals(song.getPath(), text(row(tab, 0), R.id.file_path));

        row(tab, 0).findViewById(R.id.play).performClick();
        idle(100);
        VideoView video = ShadowDialog.getLatestDialog().findViewById(R.id.video_view);
        assertEquals(song.getPath(), shadowOf(video).getVideoURIString());

        // Registers a made-up activity that accepts ACTION_SEND for any MIME type, so the share
        // click has something to resolve to.
        ComponentName sharer = new ComponentName("other.app", "other.app.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        row(tab, 0).findViewById(R.id.share).performClick();
        idle(100);
        // Robolectric records a started activity instead of launching it, so the share intent can
        // be read back here.
        Intent share = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content Uri from the app's file provider, and reading it through
        // the resolver must yield as many bytes as the file holds.
        assertEquals("grant.m4a.to.mp3.file.provider", stream.getAuthority());
        assertEquals(song.length(), app.getContentResolver().openInputStream(stream).readAllBytes().length);
    }

    @Test
    public void renameRefusesAnInvalidOrTakenNameThenRenamesAndDeleteAsksFirst() throws Exception {
        File song = TestMedia.tone(music, "song.mp3", 1);
        ConversionsFragment tab = openTab(song);
        row(tab, 0).findViewById(R.id.rename).performClick();
        idle(100);
        // The test expects this name to be refused with the "enter a valid name" toast and the
        // file left in place.
        answer("café");
        assertEquals(app.getString(R.string.prompt_enter_valid_name), ShadowToast.getTextOfLatestToast());
        assertTrue(song.exists());

        // The refused name reopens the dialog. The name of another file there fails and keeps both.
        File other = TestMedia.tone(music, "other.mp3", 2);
        // The length is kept to show that the failed rename below did not overwrite other.mp3.
        long otherLength = other.length();
        // The typed name gets the source's .mp3 extension, as the later rename to tune.mp3 shows,
        // so it collides with other.mp3.
        answer("other");
        assertEquals(app.getString(R.string.prompt_file_rename_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(song.exists());
        assertEquals(otherLength, other.length());

        row(tab, 0).findViewById(R.id.rename).performClick();
        idle(100);
        answer("tune");
        File tune = new File(music, "tune.mp3");
        assertTrue(tune.exists());
        assertFalse(song.exists());
        assertEquals(app.getString(R.string.prompt_file_renamed), ShadowToast.getTextOfLatestToast());
        // The stored conversion record follows the rename to the new path.
        assertEquals(tune.getPath(), new PrefsHelper(app).loadConversions().get(0).path);
        assertEquals("tune.mp3", text(row(tab, 0), R.id.file_name));

        row(tab, 0).findViewById(R.id.delete).performClick();
        idle(100);
        // button2 is the dialog's negative button, and declining must leave the file on disk.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertTrue(tune.exists());
        row(tab, 0).findViewById(R.id.delete).performClick();
        idle(100);
        // button1 is the positive button, which deletes the file, its stored record and its list
        // row.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle(100);
        assertFalse(tune.exists());
        assertTrue(new PrefsHelper(app).loadConversions().isEmpty());
        // The success toast puts the name between doubled single quotes, ahead of the string
        // resource.
        assertEquals("''tune.mp3'' " + app.getString(R.string.prompt_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tab.mediaAdapter.items.size());
    }

    @Test
    public void theQueueCardShowsARequestAndRemovesAnother() throws Exception {
        String a = TestMedia.tone(music, "a.m4a", 1).getPath();
        String b = TestMedia.tone(music, "b.m4a", 1).getPath();
        // Two queued sources come from the convert dialog itself, so the queue card has two
        // requests to show.
        BaseActivity main = ConvertTest.openDialog(a, b);
        main.converter.dialog.findViewById(R.id.convert).performClick();
        idle(150);
        ConversionsFragment tab = main.conversionsFragment;
        // The queue header shows the request count in parentheses after the queue label.
        assertEquals(main.getString(R.string.queue) + " (2)", text(tab.rootView, R.id.queue_info));
        RecyclerView queue = tab.rootView.findViewById(R.id.request_list);
        // Queue rows are numbered from 1, so adapter position 1 reads "2." followed by two spaces
        // and the second source's name.
        assertEquals("2.  b.m4a", text(queue.findViewHolderForAdapterPosition(1).itemView, R.id.file_name));

        queue.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.info).performClick();
        idle(100);
        // The info dialog of the first request names its source file in the message.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message).contains("a.m4a"));
        ShadowDialog.getLatestDialog().dismiss();

        queue.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete).performClick();
        idle(100);
        // Confirms removal of the second request, leaving only the one whose srcFilePaths is a's
        // path.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle(100);
        assertEquals(1, RequestStorage.loadRequests(main).size());
        assertEquals(a, RequestStorage.loadRequests(main).get(0).srcFilePaths);
        assertEquals(main.getString(R.string.queue) + " (1)", text(tab.rootView, R.id.queue_info));
    }

    @Test
    public void theQueueEndingWithFourListedFilesAsksForARating() throws Exception {
        // The four files are created empty, and this test decodes none of them.
        File[] files = new File[4];
        for (int i = 0; i < 4; i++) {
            files[i] = new File(music, i + ".mp3");
            files[i].getParentFile().mkdirs();
            files[i].createNewFile();
        }
        // Counted once before, a day and more ago.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 1)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        // Opens the tab with four stored conversions, after the rating preferences were seeded
        // with one earlier launch more than a day ago.
        ConversionsFragment tab = openTab(files);

        // The service with nothing queued reports the queue done.
        Robolectric.buildService(RequestService.class).create().startCommand(0, 1);
        // Lets the queue-finished handling run on the main looper, which is expected to show the
        // rating dialog.
        idle(100);
        android.app.AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals(app.getString(R.string.rate_app), shadowOf(rate).getTitle().toString());
        // The positive button opens a store page with ACTION_VIEW whose data ends in "=" plus the
        // package name, and sets dontshowagain in the "apprater" preferences.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent store = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("=" + app.getPackageName()));
        assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }
}
