/*
 * Robolectric tests that drive the joiner screen as a user would, through its rows, dialogs and
 * pickers. Each test reaches the screen through the main screen's Join button, after putting paths
 * into the shared selection. The first test drags a row, confirms the join and checks the saved
 * request. It then starts the recorded service by hand and waits in real time for the joined file
 * to be listed, measuring it with ffprobe. The tests use ffmpeg tones written to Robolectric's
 * external storage, and they empty the selection before and after each test because the store
 * outlives activities.
 */
package grant.m4a.to.mp3;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import app.conversion.RequestStorage;
import grant.m4a.to.mp3.core.RequestService;
import model.ConversionItem;
import state.SelectionStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static grant.m4a.to.mp3.TestMedia.idle;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JoinerTest {
    /**
     * Robolectric's external storage folder holds the tones. Paths under it are what the selection
     * and joiner.files contain.
     */
    final File dir = Environment.getExternalStorageDirectory();
    /**
     * Kept so the joining test can pause and resume the same main screen after the joiner has
     * finished.
     */
    ActivityController<BaseActivity> main;

    /**
     * Runs both before and after each test, so a selection left in the shared store by one test
     * never reaches the next, even when that test fails.
     */
    @Before
    @After
    public void clearSelection() {
        SelectionStore.getInstance().selectedPaths.clear();
    }

    /** The main screen's Join button with the given paths selected; the joiner built from the recorded intent. */
    JoinerActivity openFromMainScreen(String... paths) {
        // Set here rather than returned, so callers can still reach the main screen after they get
        // the joiner.
        main = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity base = main.get();
        SelectionStore.getInstance().selectedPaths.addAll(Arrays.asList(paths));
        base.findViewById(R.id.join_holder).performClick();
        // Runs the main looper's posted work for 100 fake ms, so whatever the click posts has run
        // before the recorded intent is read.
        idle(100);
        Intent intent = shadowOf(base).getNextStartedActivity();
        assertEquals(JoinerActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started activities but does not start them, so the joiner is built
        // from the recorded intent and sees exactly the extras the main screen passed.
        JoinerActivity joiner = Robolectric.buildActivity(JoinerActivity.class, intent).setup().get();
        idle(100);
        return joiner;
    }

    static String name(JoinerActivity joiner, int row) {
        // Row 0 is the top row of the container.
        return ((TextView) joiner.container.getChildAt(row).findViewById(R.id.file_name)).getText().toString();
    }

    static void touch(View handle, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, so DOWN, MOVE and UP share one timestamp. The
        // x is fixed at 10 and the final 0 is metaState.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void joinsTheSelectionInTheDraggedOrderIntoOneListedFile() throws Exception {
        String a = TestMedia.tone(dir, "a.m4a", 1).getPath();
        String b = TestMedia.tone(dir, "b.m4a", 2).getPath();
        JoinerActivity joiner = openFromMainScreen(a, b);
        assertEquals(2, joiner.container.getChildCount());
        assertEquals("b.m4a", name(joiner, 1));
        assertEquals(View.VISIBLE, joiner.findViewById(R.id.drag_drop_info).getVisibility());

        // Drag the second row's handle up past the first row's middle.
        View second = joiner.container.getChildAt(1);
        View handle = second.findViewById(R.id.cv);
        // The first row's laid-out height gives the drag distance, so it must be positive for the
        // move to mean anything.
        float height = joiner.container.getChildAt(0).getHeight();
        assertTrue(height > 0);
        touch(handle, MotionEvent.ACTION_DOWN, 500);
        // The finger moves up 0.6 rows, just past the first row's middle. With a height of 100
        // that is y 500 to 440.
        touch(handle, MotionEvent.ACTION_MOVE, 500 - height * 0.6f);
        touch(handle, MotionEvent.ACTION_UP, 500 - height * 0.6f);
        // The swap reorders joiner.files and the row views straight away, with no delay.
        assertEquals(Arrays.asList(b, a), joiner.files);
        assertEquals(second, joiner.container.getChildAt(0));
        // The name is read only after 1100 ms of fake time have run the looper's delayed tasks.
        idle(1100);
        assertEquals("b.m4a", name(joiner, 0));

        joiner.findViewById(R.id.cut_song).performClick();
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the join confirmation starts the join and finishes the joiner.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(joiner.isFinishing());
        // The saved request lists the source paths in the dragged order, b then a, joined by the
        // literal "##@@##".
        assertEquals(b + "##@@##" + a, RequestStorage.loadRequests(joiner).get(0).srcFilePaths);
        // Back on the main screen, the conversions tab shows.
        BaseActivity base = main.pause().resume().get();
        assertEquals(1, base.viewPager.getCurrentItem());

        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RequestService.class.getName(), service.getComponent().getClassName());
        // The service is built from the recorded intent and given one start command, with flags 0
        // and startId 1.
        Robolectric.buildService(RequestService.class, service).create().startCommand(0, 1);
        // The join runs real ffmpeg on a background thread, so await alternates looper idling with
        // real sleeps for up to 60 s until one item is listed.
        assertTrue(TestMedia.await(() -> base.conversionsFragment.mediaAdapter.items.size() == 1, 60000));
        File joined = new File(((ConversionItem) base.conversionsFragment.mediaAdapter.items.get(0)).path);
        // The output is named from the first file in the order, b, plus "_join".
        assertEquals("b_join.m4a", joined.getName());
        // The durations add up, 2 s plus 1 s gives 3 s, within 0.15 s.
        assertEquals(3.0, TestMedia.duration(joined), 0.15);
    }

    @Test
    public void aRowPlaysItsOwnFileOrIsRemoved() throws Exception {
        String a = TestMedia.tone(dir, "a.m4a", 1).getPath();
        String b = TestMedia.tone(dir, "b.m4a", 1).getPath();
        String c = TestMedia.tone(dir, "c.m4a", 1).getPath();
        JoinerActivity joiner = openFromMainScreen(a, b, c);

        joiner.container.getChildAt(1).findViewById(R.id.play).performClick();
        idle(100);
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        VideoView video = player.findViewById(R.id.video_view);
        // The middle row's play button hands that row's own path, b, to the dialog's VideoView.
        assertEquals(b, shadowOf(video).getVideoURIString());
        player.dismiss();

        // Remove the first row: No keeps it; Yes drops it, and the rebuilt rows play their own files.
        joiner.container.getChildAt(0).findViewById(R.id.delete).performClick();
        idle(100);
        // button2 is the alert dialog's negative button (No), and button1 is its positive button
        // (Yes).
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        idle(100);
        // Choosing No leaves all three files in place.
        assertEquals(3, joiner.files.size());
        joiner.container.getChildAt(0).findViewById(R.id.delete).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle(100);
        assertEquals(Arrays.asList(b, c), joiner.files);
        assertEquals(2, joiner.container.getChildCount());
        idle(1100);
        assertEquals("b.m4a", name(joiner, 0));
        // After a removal the rows are rebuilt, and the new row 0 must play b, not the removed a.
        joiner.container.getChildAt(0).findViewById(R.id.play).performClick();
        idle(100);
        assertEquals(b, shadowOf((VideoView) ShadowDialog.getLatestDialog().findViewById(R.id.video_view)).getVideoURIString());

        joiner.onBackPressed();
        // A back press finishes the joiner without asking.
        assertTrue(joiner.isFinishing());
    }

    @Test
    public void ownPickerAddsFilesAndOneFileIsNotJoined() throws Exception {
        TestMedia.tone(dir, "a.m4a", 1);
        // No paths means an empty selection, and in the default file-path mode the joiner then
        // opens its own picker.
        JoinerActivity joiner = openFromMainScreen();

        // Nothing selected: the joiner's own picker opens; OK with nothing ticked adds nothing.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming with nothing ticked shows prompt_wrong_file and keeps the drag hint hidden.
        assertEquals(joiner.getString(R.string.prompt_wrong_file), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, joiner.findViewById(R.id.drag_drop_info).getVisibility());

        // The action_new menu item reopens the picker.
        shadowOf(joiner).clickMenuItem(R.id.action_new);
        idle(100);
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = picker.getListView();
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // The list items are bare file names. row stays −1 if no item matches.
            if ("a.m4a".equals(list.getItemAtPosition(i))) row = i;
        }
        // Ticks the item, with the view, position and id all equal to row.
        list.performItemClick(list.getChildAt(row), row, row);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The picked name is stored as its full path under dir.
        assertEquals(Arrays.asList(new File(dir, "a.m4a").getPath()), joiner.files);
        assertEquals(1, joiner.container.getChildCount());
        assertEquals(View.VISIBLE, joiner.findViewById(R.id.drag_drop_info).getVisibility());

        joiner.findViewById(R.id.cut_song).performClick();
        idle(100);
        // With a single file, Join only shows prompt_select_two_file. The latest dialog is the
        // already closed picker, so no confirmation dialog is showing.
        assertEquals(joiner.getString(R.string.prompt_select_two_file), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void documentPickerKeepsOnlyTheSupportedFiles() throws Exception {
        // uriMode removes all-files access, so the joiner uses the system document picker instead
        // of its own list.
        TestMedia.uriMode();
        ConvertTest.Docs.register();
        // The document ids are the tones' file paths under ConvertTest.Docs.AUTHORITY.
        Uri a = DocumentsContract.buildDocumentUri(ConvertTest.Docs.AUTHORITY, TestMedia.tone(dir, "a.m4a", 1).getPath());
        Uri c = DocumentsContract.buildDocumentUri(ConvertTest.Docs.AUTHORITY, TestMedia.tone(dir, "c.mp3", 1).getPath());
        JoinerActivity joiner = openFromMainScreen();

        Intent pick = shadowOf(joiner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Both Uris go back in ClipData, the form that a multiple selection takes.
        ClipData clip = ClipData.newRawUri(null, a);
        clip.addItem(new ClipData.Item(c));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(joiner).receiveResult(pick, Activity.RESULT_OK, result);
        idle(100);
        // Only the m4a Uri is kept, and c.mp3 is dropped. files holds the Uri string, while the
        // row shows the name a.m4a.
        assertEquals(Arrays.asList(a.toString()), joiner.files);
        assertEquals("a.m4a", name(joiner, 0));
    }
}
