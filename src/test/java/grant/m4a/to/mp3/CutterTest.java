/*
 * Tests CutterActivity with real audio tones, opened either from the main screen's Cut button or
 * built directly. open selects a file in SelectionStore, clicks Cut and builds the cutter from the
 * recorded intent. loaded waits for the holder view to become visible. pick, type and click each
 * idle after acting, so that posted UI work has run before the next check. The tests cover the
 * waveform and info after loading, the marker range that RequestService cuts, preview playback
 * between the markers, and the error dialogs for files that cannot be read.
 */
package grant.m4a.to.mp3;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.media.DefaultStorage;
import grant.m4a.to.mp3.core.RequestService;
import prefs.PrefsHelper;
import state.SelectionStore;

import static org.junit.Assert.*;
import static grant.m4a.to.mp3.TestMedia.idle;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CutterTest {

    @Before
    public void freshProcess() {
        // Both shared lists are emptied, so no path from an earlier test reaches the cutter or its
        // file picker.
        SelectionStore.get().selectedPaths.clear();
        SelectionStore.get().allPaths.clear();
    }

    static void click(View view) {
        view.performClick();
        // The 150 ms idle lets work the click posted, such as starting an activity or showing a
        // dialog, run first.
        idle(150);
    }

    /**
     * The main screen with the file selected (or none: the cutter then asks for one), its Cut
     * button, then the cutter it starts. The list's own selection is the file tab's job.
     */
    static ActivityController<CutterActivity> open(File selected) {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // With null, the selection stays empty, so the cutter opens its own file picker.
        if (selected != null) SelectionStore.get().selectedPaths.add(selected.getPath());
        // Called after the store is changed directly and before the Cut click.
        base.updateSelectionUi();
        click(base.findViewById(R.id.cut_holder));
        // The cutter is built from the intent the main screen recorded, not from a new one.
        return Robolectric.buildActivity(CutterActivity.class, shadowOf(base).getNextStartedActivity()).setup();
    }

    static CutterActivity loaded(ActivityController<CutterActivity> controller) {
        // Waits for up to 20 seconds until the holder shows, the sign used here that the file has
        // loaded.
        assertTrue(TestMedia.await(() -> controller.get().findViewById(R.id.holder).getVisibility() == View.VISIBLE, 20000));
        idle(150);
        return controller.get();
    }

    /** Taps the entry of the latest list dialog (folder picker) that reads name. */
    static void pick(String name) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // The click passes a null view and is repeated for every entry that reads name.
            if (list.getItemAtPosition(i).toString().equals(name)) list.performItemClick(null, i, i);
        }
        idle(150);
    }

    static void type(TextView input, String seconds) {
        input.requestFocus();
        input.setText(seconds);
        idle(150);
    }

    @Test
    public void opensFromTheMainScreenAndShowsTheWaveformAndInfo() throws Exception {
        File song = TestMedia.tone(Environment.getExternalStorageDirectory(), "song.m4a", 3);
        ActivityController<CutterActivity> controller = open(song);
        CutterActivity cutter = loaded(controller);

        assertEquals("song.m4a", cutter.getSupportActionBar().getTitle());
        // The loading dialog ends at 100% and is hidden once the file has loaded.
        assertEquals("100%", cutter.loadingDialog.percentText.getText().toString());
        assertFalse(cutter.loadingDialog.dialog.isShowing());
        assertTrue(cutter.waveformView.initialized);
        // A 3 s tone spans about 130 waveform units at the current zoom level, give or take 2.
        assertEquals(130, cutter.waveformView.levelLengths[cutter.waveformView.zoomLevel], 2);
        assertTrue(cutter.soundFile.frameLevels[60] > 1000);
        String info = cutter.infoView.getText().toString();
        // (?s) lets .* run across the info's line breaks.
        assertTrue(info, info.matches("(?s)Format: M4A.*Bitrate: \\d+ kbps.*Sample rate: 44100 Hz.*Duration: 3\\.0\\d seconds"));
        // The first selection covers 0 to 15 s, clamped to the file's end.
        assertEquals("0.00", cutter.startInput.getText().toString());
        // The end input matches the duration in the info text, because the 3 s file ends before 15
        // s.
        assertEquals(info.replaceAll("(?s).*Duration: (\\S+).*", "$1"), cutter.endInput.getText().toString());

        // Turning the device keeps the waveform's scroll limit.
        int limit = cutter.maxOffset;
        assertTrue(limit > 0);
        Configuration turned = new Configuration(cutter.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        assertEquals(limit, cutter.maxOffset);

        // Back leaves the cutter; closing it clears the selection it was handed and ends its timer.
        cutter.onBackPressed();
        assertTrue(cutter.isFinishing());
        // Running the rest of the lifecycle is what clears the selection and removes the pending
        // update task.
        controller.pause().stop().destroy();
        assertTrue(SelectionStore.get().selectedPaths.isEmpty());
        assertFalse(cutter.handler.hasCallbacks(cutter.updateTimeTask));
    }

    @Test
    public void theRangeSetByInputsAndButtonsIsWhatGetsCut() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File folder = new File(storage, "cuts");
        folder.mkdirs();
        File song = TestMedia.tone(storage, "song.m4a", 6);
        CutterActivity cutter = loaded(open(song));

        // The typed 1.05 and 4 read back as 1.04 and 3.99 after the zoom and ffwd steps.
        type(cutter.startInput, "1.05");
        type(cutter.endInput, "4");
        click(cutter.findViewById(R.id.zoom_in));
        click(cutter.findViewById(R.id.zoom_in));
        // Stopped, ffwd brings the end marker to the middle of the view.
        click(cutter.findViewById(R.id.ffwd));
        // Half the waveform's measured width, the view position that ffwd should bring the end
        // marker to.
        int half = cutter.waveformView.getMeasuredWidth() / 2;
        assertTrue(TestMedia.await(() -> cutter.endPixel - cutter.currentOffset == half, 10000));
        click(cutter.findViewById(R.id.zoom_out));
        click(cutter.findViewById(R.id.zoom_out));
        // Two zooms in, then two zooms out, return to zoom level 3.
        assertEquals(3, cutter.waveformView.zoomLevel);
        assertEquals("1.04", cutter.startInput.getText().toString());
        assertEquals("3.99", cutter.endInput.getText().toString());

        // Save: the dialog's folder button opens the folder picker (file-path mode), then Cut.
        click(cutter.findViewById(R.id.cut_song));
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        click(save.findViewById(R.id.select_path));
        pick("cuts/");
        // The folder picker's positive button takes cuts/ as the save folder.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(folder.getPath(), ((TextView) save.findViewById(R.id.selected_picture_path)).getText().toString());
        // The save dialog's positive button queues the cut and finishes the cutter.
        click(save.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(cutter.isFinishing());

        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        RequestService service = Robolectric.buildService(RequestService.class, start).create().startCommand(0, 1).get();
        // The service's request becomes null once the queue is done, and its state then reads 4.
        assertTrue(TestMedia.await(() -> service.request == null, 30000));
        assertEquals(4, service.state);
        File cut = new File(folder, "song_cut.m4a");
        // The cut lasts end minus start, 3.99 − 1.04 = 2.95 s, within 0.05 s.
        assertEquals(3.99 - 1.04, TestMedia.duration(cut), 0.05);
        // Listed in the conversions tab, which keeps the items whose file exists.
        assertEquals(cut.getPath(), DefaultStorage.filterItems(app, new PrefsHelper(app).loadConversions()).get(0).path);
    }

    @Test
    public void previewPlaysTheSelectionAndStopsAtTheEndMarker() throws Exception {
        File song = TestMedia.tone(Environment.getExternalStorageDirectory(), "song.m4a", 4);
        // Robolectric's MediaPlayer plays what it is told the media is.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Nothing selected: the cutter's file picker offers the file.
        ActivityController<CutterActivity> controller = open(null);
        // The file picker opened by the cutter lists the file in storage by its name.
        pick("song.m4a");
        CutterActivity cutter = loaded(controller);
        type(cutter.startInput, "1");
        type(cutter.endInput, "2");

        // Each press plays the selection again, from the start marker.
        for (int press = 0; press < 2; press++) {
            click(cutter.playButton);
            assertTrue(cutter.isPlaying);
            assertEquals("Stop", cutter.playButton.getContentDescription().toString());
            // 500 ms into the 1 s selection, the playback line must lie between the two marker
            // pixels.
            idle(500);
            int line = cutter.waveformView.playback;
            assertTrue(line + " in " + cutter.startPixel + ".." + cutter.endPixel, line > cutter.startPixel && line < cutter.endPixel);
            // After 1200 ms in total, playback has passed the 2 s end marker, so it has stopped,
            // the line is cleared to -1 and the position sits near 2000 ms.
            idle(700);
            assertFalse(cutter.isPlaying);
            assertEquals(-1, cutter.waveformView.playback);
            assertEquals("Play", cutter.playButton.getContentDescription().toString());
            assertEquals(2000, cutter.audioPlayer.getCurrentPosition(), 150);
        }
    }

    @Test
    public void filesItCannotReadShowTheirError() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File broken = new File(storage, "broken.m4a");
        Files.write(broken.toPath(), "not audio".getBytes());
        File noExtension = new File(storage, "song");
        Files.write(noExtension.toPath(), "x".getBytes());
        File[] files = {noExtension, TestMedia.tone(storage, "song.wav", 1), broken};
        // The messages follow the order of files: no extension, unsupported type, then unreadable
        // content.
        String[] messages = {"This file has no extension, so its type is unknown.",
                "This file type is not supported: wav", "The file could not be read."};
        for (int i = 0; i < files.length; i++) {
            SelectionStore.get().selectedPaths.clear();
            SelectionStore.get().selectedPaths.add(files[i].getPath());
            // Built without an intent, the cutter reads its file from the selection store set just
            // above.
            CutterActivity cutter = Robolectric.buildActivity(CutterActivity.class).setup().get();
            Dialog loading = cutter.loadingDialog.dialog;
            // Waits for a dialog other than the loading one, which is the error dialog.
            assertTrue(TestMedia.await(() -> ShadowDialog.getLatestDialog() != loading, 20000));
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(messages[i], message.getText().toString());
            assertFalse(loading.isShowing());
            // The holder stays invisible when loading fails.
            assertEquals(View.INVISIBLE, cutter.findViewById(R.id.holder).getVisibility());
        }
    }
}
