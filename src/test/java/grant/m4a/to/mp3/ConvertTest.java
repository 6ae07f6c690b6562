/*
 * Runs the convert dialog and RequestService end to end. SelectionStore supplies the paths, and
 * the dialog opened from the main or batch screen queues requests in RequestStorage. runService
 * then starts the service by hand. The outputs are checked with the ffprobe command-line tool,
 * which must be on the host's PATH, and with TestMedia.duration. The static helpers text,
 * openDialog, row, answer, field and select are shared with ConversionsTabTest. Docs is a
 * documents provider over a plain folder that backs the Uri-mode test.
 */
package grant.m4a.to.mp3;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.conversion.RequestStorage;
import app.filelist.ConversionsFragment;
import grant.m4a.to.mp3.core.RequestService;
import prefs.PrefsHelper;
import state.SelectionStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static grant.m4a.to.mp3.TestMedia.idle;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards; the Uri-mode test uses
     * it as its document tree.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final File dir = Environment.getExternalStorageDirectory();
    final File music = new File(dir, "Music");
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearSelection() {
        // SelectionStore.get() hands back one shared store, so paths left by an earlier test would
        // otherwise be converted again.
        SelectionStore.get().selectedPaths.clear();
    }

    static String text(View root, int id) {
        // The view must be a TextView; any other view type fails the cast with ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The main screen with the paths selected, after a click on its Convert button. */
    static BaseActivity openDialog(String... paths) {
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Paths are added after setup, straight into the store, and the Convert holder's click
        // then opens the dialog that reads them.
        SelectionStore.get().selectedPaths.addAll(Arrays.asList(paths));
        main.findViewById(R.id.convert_holder).performClick();
        idle(100);
        assertTrue(main.converter.dialog.isShowing());
        return main;
    }

    /** Runs the service that the app started (Robolectric only records the start). */
    RequestService runService() {
        // getNextStartedService takes the oldest recorded start, which is checked to target
        // RequestService before it is run.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RequestService.class.getName(), service.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 runs onStartCommand on the built service with
        // the recorded intent, then the service instance is returned.
        return Robolectric.buildService(RequestService.class, service).create().startCommand(0, 1).get();
    }

    /** A row of the conversions tab's list. */
    static View row(ConversionsFragment tab, int position) {
        // Idling first lets pending list updates lay out; a position that is not laid out gives a
        // null holder and fails here.
        idle(100);
        return tab.mediaList.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types into the text field of the latest dialog and presses its positive button. */
    static void answer(String value) {
        // The cast assumes the latest dialog is an androidx AlertDialog; a platform dialog would
        // fail with ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // field searches the whole dialog window for its text input, because the EditText has no
        // id to look up.
        field(dialog.getWindow().getDecorView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    static EditText field(View view) {
        // Depth-first search that returns the view itself if it is an EditText, otherwise the
        // first match among its children in order, or null when nothing matches.
        EditText found = view instanceof EditText ? (EditText) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = field(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /** ffprobe's values of the stream entries, comma-separated. */
    static String probe(File file, String entries) throws Exception {
        // With csv=p=0, ffprobe prints one line per stream holding only the requested values,
        // comma-separated; codec_name on an MP3 file prints "mp3".
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=" + entries,
                "-of", "csv=p=0", file.getPath()).start();
        // The output is read to the end before waitFor, so the child process never blocks on a
        // full pipe.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    @Test
    public void twoFilesBecomeMp3sInTheChosenFolderAndAreListed() throws Exception {
        File out = new File(dir, "Out");
        out.mkdirs();
        // The three tones last 2, 3 and 1 seconds, which lets each output's duration be matched to
        // its source.
        String a = TestMedia.tone(music, "a.m4a", 2).getPath();
        String b = TestMedia.tone(music, "b.m4a", 3).getPath();
        String c = TestMedia.tone(music, "c.m4a", 1).getPath();
        BaseActivity main = openDialog(a, b, c);
        AlertDialog dialog = main.converter.dialog;
        View view = dialog.getWindow().getDecorView();
        // The label shows the count of selected files, followed by the selections string.
        assertEquals("3 " + main.getString(R.string.selections), text(view, R.id.file_name_display));

        // Edit: untick c.m4a.
        dialog.findViewById(R.id.edit).performClick();
        idle(100);
        ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2 is c.m4a, the third entry, and clicking it unticks it in the edit list.
        files.performItemClick(files.getChildAt(2), 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The selection keeps its order after the edit, with only c.m4a removed.
        assertEquals(Arrays.asList(a, b), SelectionStore.get().selectedPaths);
        assertEquals("2 " + main.getString(R.string.selections), text(view, R.id.file_name_display));

        // The folder chooser starts at external storage: open Out/ and take it.
        dialog.findViewById(R.id.select_path).performClick();
        idle(150);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The chooser lists folders with a trailing slash; clicking "Out/" enters it, and the
        // positive button then takes the current folder.
        int row = ((ArrayAdapter<CharSequence>) list.getAdapter()).getPosition("Out/");
        list.performItemClick(list.getChildAt(row), row, row);
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(out.getPath(), text(view, R.id.selected_picture_path));

        dialog.findViewById(R.id.convert).performClick();
        idle(150);
        // After Convert, the dialog closes, the selection empties and the pager moves to the
        // conversions tab at index 1.
        assertFalse(dialog.isShowing());
        assertTrue(SelectionStore.get().selectedPaths.isEmpty());
        assertEquals(1, main.viewPager.getCurrentItem());
        ConversionsFragment tab = main.conversionsFragment;
        assertEquals(main.getString(R.string.queue) + " (2)", text(tab.rootView, R.id.queue_info));

        runService();
        // Polls for up to 60 seconds until both outputs are listed, since the encoding runs
        // outside the main looper.
        assertTrue(TestMedia.await(() -> tab.mediaAdapter.items.size() == 2, 60000));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.prompt_conversion_complete)));
        assertEquals("mp3", probe(new File(out, "a.mp3"), "codec_name"));
        // Each output's duration must lie within 0.1 s of its source, that is 2 s for a and 3 s
        // for b.
        assertEquals(2.0, TestMedia.duration(new File(out, "a.mp3")), 0.1);
        assertEquals(3.0, TestMedia.duration(new File(out, "b.mp3")), 0.1);
        // The unticked c.m4a is not converted, and the finished queue empties storage and hides
        // the batch card.
        assertFalse(new File(out, "c.mp3").exists());
        assertTrue(RequestStorage.loadRequests(main).isEmpty());
        assertEquals(View.GONE, tab.rootView.findViewById(R.id.batch_holder).getVisibility());
    }

    @Test
    public void customSettingsInUriModeWriteADocumentInThePickedTree() throws Exception {
        // Switches the app to Uri storage mode through the TestMedia helper.
        TestMedia.uriMode();
        // READ_MEDIA_AUDIO is granted up front, so no permission prompt comes before the dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File root = tmp.newFolder("tree");
        // Registers Docs under its authority, so that DocumentsContract and resolver calls for
        // that authority reach it.
        Docs.register();
        File song = TestMedia.tone(root, "song.m4a", 2);
        // The document id is the file's absolute path, and the dialog shows the display name that
        // Docs.query returns for it.
        BaseActivity main = openDialog(DocumentsContract.buildDocumentUri(Docs.AUTHORITY, song.getPath()).toString());
        AlertDialog dialog = main.converter.dialog;
        View view = dialog.getWindow().getDecorView();
        assertEquals("song.m4a", text(view, R.id.file_name));

        // The system tree picker answers with the tree.
        dialog.findViewById(R.id.select_path).performClick();
        idle(150);
        // The picker launch is recorded, not shown; receiveResult then feeds back a tree Uri for
        // the temporary folder.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(Docs.AUTHORITY, root.getPath())));
        idle(100);
        // The path label shows only the picked tree folder's name, between ".../" and a trailing
        // slash.
        assertEquals(".../tree/", text(view, R.id.selected_picture_path));

        // AC3, custom: 192k, 32000 Hz, mono.
        view.findViewById(R.id.ac3).performClick();
        // Ticking customization brings the bitrate, frequency and channel spinners into use.
        view.findViewById(R.id.customization).performClick();
        select(view, R.id.bitrate, "192k");
        select(view, R.id.frequency, "32000");
        select(view, R.id.channel, "1");
        view.findViewById(R.id.convert).performClick();
        idle(150);

        runService();
        ConversionsFragment tab = main.conversionsFragment;
        assertTrue(TestMedia.await(() -> tab.mediaAdapter.items.size() == 1, 60000));
        // ffprobe reports bit_rate in bits per second, so the 192k choice reads as 192000.
        assertEquals("ac3,32000,1,192000", probe(new File(root, "song.ac3"), "codec_name,sample_rate,channels,bit_rate"));

        // The listed document is renamed and deleted through the provider.
        row(tab, 0).findViewById(R.id.rename).performClick();
        idle(100);
        answer("tune");
        // The rename goes through Docs.call with the source extension kept, so "tune" becomes
        // tune.ac3 inside the tree.
        assertTrue(new File(root, "tune.ac3").exists());
        assertEquals("tune.ac3", text(row(tab, 0), R.id.file_name));
        row(tab, 0).findViewById(R.id.delete).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle(100);
        assertFalse(new File(root, "tune.ac3").exists());
        assertTrue(new PrefsHelper(app).loadConversions().isEmpty());
    }

    static void select(View view, int id, String value) {
        Spinner spinner = view.findViewById(id);
        // The spinner is set to the adapter position whose entry equals value.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value));
    }

    @Test
    public void convertFromTheBatchScreenFinishesItAndTheMainScreenShowsTheConversionsTab() throws Exception {
        String a = TestMedia.tone(music, "a.m4a", 1).getPath();
        ActivityController<BaseActivity> main = Robolectric.buildActivity(BaseActivity.class).setup();
        // The main screen is paused while the batch screen takes over, and is resumed below to see
        // which tab it shows.
        main.pause();
        BatchPickerActivity batch = Robolectric.buildActivity(BatchPickerActivity.class, new Intent()
                .putStringArrayListExtra("FILES", new ArrayList<>(Arrays.asList(a)))).setup().get();
        batch.findViewById(R.id.convert_holder).performClick();
        idle(100);
        batch.converter.dialog.findViewById(R.id.convert).performClick();
        idle(150);
        // Queueing from the batch screen finishes it and stores one request.
        assertTrue(batch.isFinishing());
        assertEquals(1, RequestStorage.loadRequests(batch).size());
        main.resume();
        // On resume, the main screen has switched to the conversions tab.
        assertEquals(1, main.get().viewPager.getCurrentItem());
    }

    @Test
    public void anUndecodableSourceFailsAndACancelledRunLeavesNoFile() throws Exception {
        File bad = new File(music, "bad.m4a");
        music.mkdirs();
        // The file holds plain text, so decoding it must fail.
        Files.write(bad.toPath(), "not audio".getBytes());
        // Ten minutes of sound, looped from a short tone without encoding.
        File tone = TestMedia.tone(music, "tone.m4a", 5);
        File longer = new File(music, "long.m4a");
        // -stream_loop 119 adds 119 passes to the first one: 120 × 5 s = 600 s, and "-c copy"
        // copies the stream without encoding it.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-stream_loop", "119", "-i", tone.getPath(),
                "-c", "copy", longer.getPath()).start().waitFor());
        // Cancel closes the dialog and keeps the selection.
        BaseActivity main = openDialog(bad.getPath(), longer.getPath());
        main.converter.dialog.findViewById(R.id.low_quality).performClick();
        // Cancel closes the dialog and sets converter.dialog to null, while the selection stays
        // for the next open.
        main.converter.dialog.findViewById(R.id.cancel).performClick();
        idle(150);
        assertEquals(null, main.converter.dialog);
        assertEquals(2, SelectionStore.get().selectedPaths.size());
        main.findViewById(R.id.convert_holder).performClick();
        idle(100);
        // Reopened, the dialog shows "same quality" and queues that, here as OGG.
        AlertDialog reopened = main.converter.dialog;
        // The low_quality choice is not kept across cancel; same_quality is checked again.
        assertTrue(((RadioButton) reopened.findViewById(R.id.same_quality)).isChecked());
        reopened.findViewById(R.id.ogg).performClick();
        reopened.findViewById(R.id.convert).performClick();
        idle(150);
        File folder = new File(main.converter.selectedPath);
        // The queued request stores quality 1 for the same-quality choice made here.
        assertEquals(1, RequestStorage.loadRequests(main).get(0).quality);
        ConversionsFragment tab = main.conversionsFragment;
        // A queued request's info names its action and format.
        idle(100);
        tab.requestList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.info).performClick();
        idle(100);
        String info = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
        // The info message ends with the action line CONVERT and the format line OGG, each label
        // followed by " : " and a line break.
        assertTrue(info, info.endsWith(main.getString(R.string.action) + " : \nCONVERT\n\n" + main.getString(R.string.format) + " : \nOGG"));

        RequestService service = runService();
        // The foreground notification's content intent is saved now, to be launched after the
        // queue ends.
        Intent notified = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        View bar = tab.rootView.findViewById(R.id.request_bar);
        ProgressBar progress = tab.rootView.findViewById(R.id.request_progress);
        // Waits until the progress bar is shown with a value above zero, which means long.m4a is
        // being encoded.
        assertTrue(TestMedia.await(() -> bar.getVisibility() == View.VISIBLE && progress.getProgress() > 0, 30000));
        // The failure toast for bad.m4a must have been shown by then.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.prompt_conversion_failed)));
        // The info text holds the output name, then a time starting with "00:0", then the
        // converting prompt with the bar's own percentage in parentheses.
        assertTrue(text(tab.rootView, R.id.request_info).matches("long\\.ogg\\n00:0\\d:\\d\\d\\n"
                + main.getString(R.string.prompt_converting) + " \\(" + progress.getProgress() + "%\\)"));

        // Cancelling must hide the bar, toast, empty the queue and leave no output for either
        // source.
        tab.rootView.findViewById(R.id.cancel_request).performClick();
        assertTrue(TestMedia.await(() -> bar.getVisibility() == View.GONE, 30000));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.prompt_conversion_cancelled)));
        assertTrue(RequestStorage.loadRequests(main).isEmpty());
        assertFalse(new File(folder, "bad.ogg").exists());
        assertFalse(new File(folder, "long.ogg").exists());
        assertEquals(0, tab.mediaAdapter.items.size());

        // The service's notification opens the conversions tab.
        assertEquals(1, Robolectric.buildActivity(BaseActivity.class, notified).setup().get().viewPager.getCurrentItem());
    }

    /** A document tree over a folder, ids being file paths: what DocumentsContract and DocumentFile ask of a provider. */
    public static class Docs extends ContentProvider {
        /**
         * Authority that register installs and that every test Uri built from it points to.
         */
        static final String AUTHORITY = "grant.m4a.to.mp3.test.documents";

        static void register() {
            ProviderInfo info = new ProviderInfo();
            info.authority = AUTHORITY;
            // Creating the provider with this ProviderInfo makes Robolectric route the authority
            // to it.
            Robolectric.buildContentProvider(Docs.class).create(info);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Document ids are absolute file paths, so the id is used directly as a file.
            File file = new File(DocumentsContract.getDocumentId(uri));
            MatrixCursor cursor = new MatrixCursor(projection);
            // A missing file gives an empty cursor, which callers read as "no such document".
            if (file.exists()) {
                // Every row carries FLAG_DIR_SUPPORTS_CREATE, whether it is a folder or a file;
                // MatrixCursor's row builder skips any column that is not in the projection.
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, file.getPath()).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                        .add(Document.COLUMN_MIME_TYPE, getType(uri)).add(Document.COLUMN_FLAGS, Document.FLAG_DIR_SUPPORTS_CREATE);
            }
            return cursor;
        }

        /** Create, rename and delete, answered with the new document's Uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The "uri" extra names the document acted on, or the parent folder when creating.
            Uri uri = extras.getParcelable("uri");
            File file = new File(DocumentsContract.getDocumentId(uri));
            // String.valueOf turns a missing display name into the text "null".
            String name = String.valueOf(extras.getString(Document.COLUMN_DISPLAY_NAME));
            // Create puts the target inside the given folder; any other call keeps the folder and
            // swaps the name, so renaming /x/song.ac3 to tune.ac3 gives /x/tune.ac3.
            File target = method.endsWith("createDocument") ? new File(file, name) : new File(file.getParent(), name);
            try {
                boolean done = method.endsWith("createDocument") ? target.createNewFile()
                        : method.endsWith("renameDocument") ? file.renameTo(target) : file.delete();
            } catch (IOException e) {
                // createNewFile can throw IOException, which is rethrown unchecked because call
                // declares no checked exceptions.
                throw new IllegalStateException(e);
            }
            Bundle out = new Bundle();
            // The answer is the target's Uri under the same tree as the request, and it is sent
            // for delete too.
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, target.getPath()));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file directly; parseMode turns mode strings such as "r" or "rw" into open
            // flags.
            return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return new File(DocumentsContract.getDocumentId(uri)).isDirectory() ? Document.MIME_TYPE_DIR : "audio/*";
        }

        // Not asked for.
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
