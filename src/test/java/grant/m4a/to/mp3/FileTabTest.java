/*
 * Robolectric tests that drive the main screen's file tab, its menu, the batch picker screen and
 * the handling of opened or shared files, all on real audio files made by TestMedia.tone under
 * external storage. Each test creates its files first, optionally registers them with the fake
 * MediaStoreProvider, and only then starts the activity, because the scan runs during setup; files
 * made later need the refresh menu item. The helpers then wait for the list task to finish and
 * read what the RecyclerView, dialogs, toolbar and bottom buttons show. reset runs before and
 * after every test, so the static SelectionStore and ResumeState never carry selections or
 * requests from one test to the next.
 */
package grant.m4a.to.mp3;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.conversions.FileListAdapter;
import app.filelist.FileListFragment;
import app.media.MediaUtils;
import grant.m4a.to.mp3.slidingtab.SlidingTabLayout;
import state.ResumeState;
import state.SelectionStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's file tab and menu, on audio files made with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FileTabTest {

    /** MediaStore for URI mode: answers MediaStore.Files queries from real files. */
    public static final class MediaStoreProvider extends ContentProvider {
        /**
         * Static and shared across tests, and each mediaStore call replaces it; a file's ID is its
         * 1-based position here, so uri, query and openFile all depend on this same order.
         */
        public static List<File> files = new ArrayList<>();

        public static Uri uri(File file) {
            // Appends index + 1 to the external Files collection URI, e.g. the third file gives
            // ".../file/3"; a file not in the list gets "/0", which matches no row in query.
            return Uri.parse(MediaStore.Files.getContentUri("external") + "/" + (files.indexOf(file) + 1));
        }

        static String mime(File file) {
            // Decided by extension alone: ".mp3" is audio/mpeg, and anything else, ".m4b" or
            // ".txt" included, is reported as audio/mp4.
            return file.getName().endsWith(".mp3") ? "audio/mpeg" : "audio/mp4";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection falls back to the id, name, size and MIME type columns.
            String[] columns = projection != null ? projection : new String[]{"_id", "_display_name", "_size", "mime_type"};
            MatrixCursor cursor = new MatrixCursor(columns);
            // The trailing slash is cut together with the root, so relative_path comes out like
            // "Music/".
            String root = Environment.getExternalStorageDirectory().getPath() + "/";
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                // The collection URI has two path segments (volume and "file"); an item URI adds
                // its ID as a third.
                boolean one = uri.getPathSegments().size() > 2;
                // An item query keeps only the row whose 1-based ID equals the last segment; a
                // collection query treats the selection args as the wanted MIME types and skips
                // other files, while null args keep all of them. The selection string itself is
                // never read.
                if (one ? !uri.getLastPathSegment().equals("" + (i + 1))
                        : args != null && !Arrays.asList(args).contains(mime(f))) continue;
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    switch (columns[c]) {
                        // Both ID columns carry the same 1-based position, so a document ID opens
                        // through openFile just like a MediaStore ID.
                        case "_id": case "document_id": row[c] = i + 1; break;
                        case "_display_name": row[c] = f.getName(); break;
                        case "_size": row[c] = f.length(); break;
                        case "mime_type": row[c] = mime(f); break;
                        // date_modified is in seconds and last_modified in milliseconds, following
                        // the MediaStore and document column conventions respectively.
                        case "date_modified": row[c] = f.lastModified() / 1000; break;
                        case "last_modified": row[c] = f.lastModified(); break;
                        // E.g. root/Download/c.m4b gives "Download/".
                        case "relative_path": row[c] = f.getParent().substring(root.length()) + "/"; break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Maps the ID back to the list by subtracting one; the requested mode is ignored and
            // the file is always opened read-only.
            File file = files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * The remaining provider calls are stubs: no type, no inserts, and zero rows deleted or
         * updated.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The external storage directory, read again in reset for each test; tone and the provider's
     * relative paths are built from it.
     */
    File root;

    /** The store outlives a test (a static singleton): each starts and leaves it empty. */
    @Before
    @After
    public void reset() {
        // Lists and maps are replaced with new ones rather than cleared, so a reference kept by an
        // earlier activity cannot see this test's data; ResumeState is dropped so a
        // conversions-tab request cannot leak into the next test.
        SelectionStore store = SelectionStore.get();
        store.selectedPaths.clear();
        store.allPaths = new ArrayList<>();
        store.folders = new HashMap<>();
        store.directoryNames = new ArrayList<>();
        store.mediaFiles.clear();
        ResumeState.instance = null;
        root = Environment.getExternalStorageDirectory();
    }

    /** A tone at root/path, last modified the given minutes ago. */
    File tone(String path, double seconds, int minutesAgo) throws Exception {
        // The path is split: its parent under root becomes the directory and its last part the
        // name, e.g. "Music/a.m4a" makes a.m4a in root/Music.
        File f = TestMedia.tone(new File(root, path).getParentFile(), new File(path).getName(), seconds);
        // The long literal keeps the product in long arithmetic; a bigger minutesAgo means an
        // older file, which the date-ordered lists below depend on.
        f.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        return f;
    }

    static BaseActivity start(Intent intent) {
        return open(intent).get();
    }

    static ActivityController<BaseActivity> open(Intent intent) {
        // setup runs the activity through create, start and resume, so the scan has already begun
        // when scanned starts waiting.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        scanned(controller.get());
        return controller;
    }

    /** The files in MediaStore (in URI mode with audio access if uriMode); their content URIs. */
    static Uri[] mediaStore(boolean uriMode, File... files) {
        // Only in URI mode is READ_MEDIA_AUDIO granted up front; without it the activity must ask
        // for it first.
        if (uriMode) {
            TestMedia.uriMode();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        }
        MediaStoreProvider.files = Arrays.asList(files);
        // Registered under the MediaStore authority, so the app's media queries and file opens
        // land on this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Uri[] uris = new Uri[files.length];
        // URIs are built after the static list is set, since uri looks each file up in it.
        for (int i = 0; i < files.length; i++) uris[i] = MediaStoreProvider.uri(files[i]);
        return uris;
    }

    /** Waits for the running scan (or a short while when none runs) and the list to settle. */
    static void scanned(BaseActivity activity) {
        // The scan counts as done when the file tab exists, its list task has been created and has
        // FINISHED; the wait is bounded at 2000 ms.
        TestMedia.await(() -> activity.fileTabFragment != null && activity.fileTabFragment.browseFragment.listTask != null
                && activity.fileTabFragment.browseFragment.listTask.getStatus() == AsyncTask.Status.FINISHED, 2000);
        // Waiting for the task alone is not enough: the finished list still has to reach the
        // adapter.
        idle();
    }

    static void idle() {
        // The condition never holds, so this always spends the full 300 ms in TestMedia.await.
        TestMedia.await(() -> false, 300);
    }

    /** What the rows of the list shown in view say: a file's name, or a folder's name and count. */
    static List<String> rows(View view) {
        // Only children the RecyclerView has laid out are read; the 2000dp-high screen from
        // @Config gives room for every row these tests create.
        RecyclerView list = view.findViewById(R.id.rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getVisibility() != View.VISIBLE) continue;
            TextView name = row.findViewById(R.id.file_name);
            // A row without a file name is read as a folder row, giving e.g. "Music 2 items".
            rows.add(name != null ? name.getText().toString()
                    : text(row, R.id.directory_name) + " " + text(row, R.id.directory_image_count));
        }
        return rows;
    }

    /** Waits (for background sorts and searches) until the list in view shows these rows. */
    static void assertRows(View view, String... expected) {
        // Polls for up to 5 s, then asserts once more so a timeout reports the expected and actual
        // rows.
        TestMedia.await(() -> rows(view).equals(Arrays.asList(expected)), 5000);
        assertEquals(Arrays.asList(expected), rows(view));
    }

    static View row(View view, String name) {
        RecyclerView list = view.findViewById(R.id.rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the exact file or folder name; a folder is found by name alone, without its
            // count.
            for (int id : new int[]{R.id.file_name, R.id.directory_name}) {
                TextView text = row.findViewById(id);
                if (text != null && text.getText().toString().equals(name)) return row;
            }
        }
        throw new AssertionError(name + " not in " + rows(view));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static AlertDialog dialog() {
        // Casts the most recent dialog, so this only works while the latest one is an appcompat
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the item of the shown list dialog with that text. */
    static void item(String text) {
        android.widget.ListView list = dialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(text)) {
                // Clicks by position with a null view, using the position as the item ID.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(text);
    }

    static void assertStarted(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so consecutive checks see
        // consecutive starts.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The bottom buttons shown, e.g. "convert cut". */
    static String bar(Activity activity) {
        String bar = "";
        // Buttons are read in this fixed order, and isShown also requires every ancestor to be
        // visible.
        for (int id : new int[]{R.id.select_holder, R.id.convert_holder, R.id.cut_holder, R.id.join_holder}) {
            View button = activity.findViewById(id);
            if (button != null && button.isShown()) {
                // Resource names like convert_holder become "convert"; with none shown the result
                // is empty, as on the conversions tab.
                bar += " " + activity.getResources().getResourceEntryName(id).replace("_holder", "");
            }
        }
        return bar.trim();
    }

    static View list(BaseActivity activity) {
        return activity.fileTabFragment.rootView;
    }

    @Test
    public void scanListsAudioWithSizeAndLengthAndRefreshRescans() throws Exception {
        BaseActivity activity = start(null);
        // No files exist yet, so the empty-list view is shown.
        assertTrue(list(activity).findViewById(R.id.no_media).isShown());

        File music = tone("Music/a.m4a", 2, 2);
        tone("Download/notes.mp3", 1, 0);
        tone("Android/media/hidden.m4a", 1, 0);
        File ringtone = tone("Audiobooks/d.m4b", 1, 1);
        // The shadow retriever answers a duration only for registered sources; it is given in
        // milliseconds, e.g. 2.0 s gives "2000", shown below as "00:02".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(music)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "" + (long) (TestMedia.duration(music) * 1000));
        // The files were made after startup, so only this rescan can find them.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        scanned(activity);

        // notes.mp3 and the file under Android/media are left out; a.m4a (2 minutes old) comes
        // before d.m4b (1 minute old).
        assertRows(list(activity), "a.m4a", "d.m4b");
        View row = row(list(activity), "a.m4a");
        assertEquals("00:02", text(row, R.id.file_length));
        // Size is integer kilobytes: the byte length divided by 1024 with the remainder dropped.
        assertEquals(music.length() / 1024 + "KB", text(row, R.id.file_size));
        assertTrue(!list(activity).findViewById(R.id.no_media).isShown());
        assertEquals(Arrays.asList(music.getPath(), ringtone.getPath()), MediaUtils.loadCachedFiles(activity));
    }

    @Test
    public void uriModeAsksForAudioAccessThenListsMediaStoreByDateAndFoldersWithCounts() throws Exception {
        // Registered without URI mode, so no audio permission is granted yet.
        mediaStore(false, tone("Music/b.m4a", 2, 3), tone("Music/a.m4a", 1, 1), tone("Download/c.m4b", 1, 2),
                tone("Download/d.mp3", 1, 0));
        TestMedia.uriMode();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_AUDIO), Arrays.asList(request.requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // A result of 0 is PERMISSION_GRANTED, matching the grant made just before.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        scanned(activity);
        // Oldest first: b (3 minutes), c (2), a (1); d.mp3 is not listed.
        assertRows(list(activity), "b.m4a", "c.m4b", "a.m4a");

        click(activity.findViewById(R.id.folder));
        // The first folder row counts every listed file: 3 = Download's 1 + Music's 2.
        assertRows(list(activity), "All files 3 items", "Download 1 items", "Music 2 items");
        click(row(list(activity), "Music"));
        // Inside a folder the header shows its name above that folder's files only.
        assertEquals("Music", text(list(activity), R.id.directory_name));
        assertRows(list(activity), "b.m4a", "a.m4a");
        click(list(activity).findViewById(R.id.back));
        assertEquals(3, rows(list(activity)).size());
        click(activity.findViewById(R.id.files));
        assertRows(list(activity), "b.m4a", "c.m4b", "a.m4a");
    }

    @Test
    public void tickingFilesAndFoldersSetsTitleAndButtonsAndSelectAllAndCancelWork() throws Exception {
        // Ages 3, 2 and 1 minutes fix the list order a, b, c.
        File first = tone("Music/a.m4a", 1, 3), second = tone("Music/b.m4a", 1, 2), third = tone("Download/c.m4a", 1, 1);
        BaseActivity activity = start(null);
        assertEquals("select cut join", bar(activity));
        click(row(list(activity), "a.m4a").findViewById(R.id.is_checked));
        assertEquals("1 selection", activity.getSupportActionBar().getTitle());
        assertEquals(Color.parseColor("#007849"), ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        // With one file ticked the bar offers convert and cut; with two, convert and join.
        assertEquals("convert cut", bar(activity));
        click(row(list(activity), "c.m4a").findViewById(R.id.is_checked));
        assertEquals("2 selections", activity.getSupportActionBar().getTitle());
        assertEquals("convert join", bar(activity));

        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        // Select all adds every path in list order.
        assertEquals(Arrays.asList(first.getPath(), second.getPath(), third.getPath()), SelectionStore.get().selectedPaths);
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        assertEquals(Arrays.asList(), SelectionStore.get().selectedPaths);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertEquals("select cut join", bar(activity));

        click(activity.findViewById(R.id.folder));
        assertRows(list(activity), "All files 3 items", "Download 1 items", "Music 2 items");
        // Ticking a folder selects all its files at once.
        click(row(list(activity), "Music").findViewById(R.id.is_checked));
        assertEquals(Arrays.asList(first.getPath(), second.getPath()), SelectionStore.get().selectedPaths);
        click(row(list(activity), "Music"));
        // Unticking one file inside the folder removes just that path.
        click(row(list(activity), "b.m4a").findViewById(R.id.is_checked));
        assertEquals(Arrays.asList(first.getPath()), SelectionStore.get().selectedPaths);
        assertEquals("convert cut", bar(activity));
    }

    @Test
    public void sortDialogReordersAndSearchFiltersTheList() throws Exception {
        tone("Music/alpha.m4a", 2, 3);
        tone("Music/beta.m4a", 1, 1);
        BaseActivity activity = start(null);
        assertRows(list(activity), "alpha.m4a", "beta.m4a");

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // alpha is a 2-second tone and beta a 1-second one, so sorting by size reverses the date
        // order.
        dialog().findViewById(R.id.size).performClick();
        // The sort works on a copy: the list in view changes only once the sorted one is handed back.
        FileListFragment files = activity.fileTabFragment.browseFragment;
        FileListAdapter adapter = (FileListAdapter) files.recyclerView.getAdapter();
        ArrayList<String> shown = new ArrayList<>(adapter.paths);
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        while (files.sortTask == null) shadowOf(Looper.getMainLooper()).runOneTask();
        files.sortTask.get();
        // This runs before the looper delivers the sorted result, so the adapter must still hold
        // the old order.
        assertEquals(shown, adapter.paths);
        assertRows(list(activity), "beta.m4a", "alpha.m4a");

        // Submitting "alp" keeps alpha only; "zzz" matches nothing and brings back the empty-list
        // view.
        activity.searchView.setQuery("alp", true);
        assertRows(list(activity), "alpha.m4a");
        activity.searchView.setQuery("zzz", true);
        assertRows(list(activity));
        assertTrue(list(activity).findViewById(R.id.no_media).isShown());
    }

    @Test
    public void selectButtonPicksFilesIntoTheBatchScreenWhichAddsRemovesAndHandsThemOn() throws Exception {
        File first = tone("Download/a.m4a", 1, 0), second = tone("Download/b.m4a", 1, 0);
        BaseActivity activity = start(null);
        click(activity.findViewById(R.id.select_holder));
        // The select dialog lists folders first ("Download/"), then that folder's files.
        item("Download/");
        item("a.m4a");
        click(dialog().getButton(Dialog.BUTTON_POSITIVE));
        Intent batch = shadowOf(activity).getNextStartedActivity();
        // The batch screen gets the chosen paths as the FILES extra.
        assertEquals(Arrays.asList(first.getPath()), batch.getStringArrayListExtra("FILES"));

        BatchPickerActivity picker = Robolectric.buildActivity(BatchPickerActivity.class, batch).setup().get();
        View screen = picker.getWindow().getDecorView();
        idle();
        assertRows(screen, "a.m4a");
        assertEquals("convert cut", bar(picker));
        shadowOf(picker).clickMenuItem(R.id.action_add_files);
        item("Download/");
        item("b.m4a");
        click(dialog().getButton(Dialog.BUTTON_POSITIVE));
        assertRows(screen, "a.m4a", "b.m4a");
        assertEquals("convert join", bar(picker));
        click(picker.findViewById(R.id.join_holder));
        assertStarted(picker, JoinerActivity.class);
        // Join hands both listed files on through SelectionStore.
        assertEquals(Arrays.asList(first.getPath(), second.getPath()), SelectionStore.get().selectedPaths);

        click(row(screen, "a.m4a").findViewById(R.id.delete));
        // Removing a row needs the confirmation dialog's positive button.
        click(dialog().getButton(Dialog.BUTTON_POSITIVE));
        assertRows(screen, "b.m4a");
        click(picker.findViewById(R.id.cut_holder));
        assertStarted(picker, CutterActivity.class);
        assertEquals(Arrays.asList(second.getPath()), SelectionStore.get().selectedPaths);
        click(picker.findViewById(R.id.convert_holder));
        // Convert opens a dialog instead of starting a screen.
        assertTrue(dialog().isShowing());
    }

    @Test
    public void uriModeSelectPicksDocumentsForTheBatchScreenWhichAddsMore() throws Exception {
        File song = tone("Music/a.m4a", 1, 0), other = tone("Music/b.mp3", 1, 0), more = tone("Music/c.m4b", 1, 0);
        Uri[] uris = mediaStore(true, song, other, more);
        BaseActivity activity = start(null);
        click(activity.findViewById(R.id.select_holder));
        // In URI mode selecting opens the system document picker, allowing several files.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = ClipData.newRawUri("", uris[0]);
        clip.addItem(new ClipData.Item(uris[1]));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        idle();
        Intent batch = shadowOf(activity).getNextStartedActivity();
        // Only a.m4a reaches the batch screen; the picked b.mp3 is dropped, and items are kept as
        // URI strings.
        assertEquals(Arrays.asList(uris[0].toString()), batch.getStringArrayListExtra("FILES"));

        BatchPickerActivity picker = Robolectric.buildActivity(BatchPickerActivity.class, batch).setup().get();
        shadowOf(picker).clickMenuItem(R.id.action_add_files);
        idle();
        // A single pick arrives as the result's data URI instead of clip data.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uris[2]));
        idle();
        assertRows(picker.getWindow().getDecorView(), "a.m4a", "c.m4b");
    }

    @Test
    public void cutButtonAndFileMenuHandTheChosenFilesToCutterAndJoiner() throws Exception {
        File first = tone("Music/a.m4a", 1, 2), second = tone("Music/b.m4a", 1, 1);
        BaseActivity activity = start(null);
        click(row(list(activity), "a.m4a").findViewById(R.id.is_checked));
        // The cutter gets only the ticked file.
        click(activity.findViewById(R.id.cut_holder));
        assertStarted(activity, CutterActivity.class);
        assertEquals(Arrays.asList(first.getPath()), SelectionStore.get().selectedPaths);
        // Tapping a row, not its checkbox, opens a list dialog of actions.
        click(row(list(activity), "b.m4a"));
        item(activity.getString(R.string.join));
        assertStarted(activity, JoinerActivity.class);
        // Join combines the still-ticked a.m4a with the tapped b.m4a.
        assertEquals(Arrays.asList(first.getPath(), second.getPath()), SelectionStore.get().selectedPaths);
    }

    @Test
    public void fileOpenedWithTheAppOffersActionsOnACopyThatExitRemoves() throws Exception {
        File song = tone("Download/song.m4a", 1, 0);
        // A viewed content URI opens the screen with a dialog of actions on that file.
        ActivityController<BaseActivity> controller = open(new Intent(Intent.ACTION_VIEW).setData(mediaStore(false, song)[0]));
        item(controller.get().getString(R.string.cut));
        assertStarted(controller.get(), CutterActivity.class);
        // The cutter gets a copy with the same length, not the content URI.
        File copy = new File(SelectionStore.get().selectedPaths.get(0));
        assertEquals(song.length(), copy.length());
        shadowOf(controller.get()).clickMenuItem(R.id.action_exit);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // The copy is removed once the screen is destroyed.
        assertTrue(!copy.exists());
    }

    @Test
    public void sharedFileThatIsNotM4aClosesTheScreen() throws Exception {
        File text = new File(root, "notes.txt");
        // A plain text file directly under root, shared by its content URI.
        java.nio.file.Files.write(text.toPath(), "notes".getBytes());
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setClipData(ClipData.newRawUri("", mediaStore(false, text)[0]));
        BaseActivity activity = start(send);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uriModeSharedFilesOfferConvertOrJoinOfTheAudioOnes() throws Exception {
        Uri[] uris = mediaStore(true, tone("Music/a.m4a", 1, 0), tone("Music/b.mp3", 1, 0), tone("Music/c.m4a", 1, 0));
        BaseActivity activity = start(new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(uris))));
        item(activity.getString(R.string.join));
        assertStarted(activity, JoinerActivity.class);
        // The mp3 is left out; the two m4a files are joined as URI strings.
        assertEquals(Arrays.asList(uris[0].toString(), uris[2].toString()), SelectionStore.get().selectedPaths);
    }

    /** Each language of the list, one after another and English last: the restarted screen speaks it. */
    @Test
    public void languageChoiceRestartsTheScreenInThatLanguage() {
        BaseActivity activity = start(null);
        String english = screenText(activity);
        String[] names = activity.getResources().getStringArray(R.array.languages);
        // i % length picks entries 1, 2, ... and finally 0, e.g. with three names: 1, 2, 0.
        for (int i = 1; i <= names.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_language);
            item(names[i % names.length]);
            assertTrue(activity.isFinishing());
            Intent restart = shadowOf(activity).getNextStartedActivity();
            assertTrue(restart.hasExtra("RESTART_APP"));
            // The restarted screen is built from the restart intent, like a fresh launch.
            activity = Robolectric.buildActivity(BaseActivity.class, restart).setup().get();
            // The language name is the message; the text must differ from English for every pick
            // but the last, and match it on that one.
            assertEquals(names[i % names.length], i < names.length, !english.equals(screenText(activity)));
        }
    }

    /** The tab titles and the bottom buttons' labels. */
    static String screenText(BaseActivity activity) {
        StringBuilder text = new StringBuilder();
        SlidingTabLayout tabs = activity.findViewById(R.id.tab);
        // Each tab title and each button label end with '|', so the strings compare in full.
        for (int i = 0; i < tabs.strip.getChildCount(); i++) text.append(((TextView) tabs.strip.getChildAt(i)).getText()).append('|');
        for (int id : new int[]{R.id.select_holder, R.id.convert_holder, R.id.cut_holder, R.id.join_holder}) {
            // Each holder is read as a ViewGroup whose first child is the label TextView.
            text.append(((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(0)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void menuSharesRatesAndOpensLinks() {
        BaseActivity activity = start(null);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share starts a chooser; the text to share is inside its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String store = activity.getString(R.string.rate_us_play_store) + activity.getPackageName();
        assertEquals(activity.getString(R.string.app_name) + "\n" + store, share.getStringExtra(Intent.EXTRA_TEXT));
        // Each pair is a menu item and the expected link; 0 marks the store link built above.
        for (int[] link : new int[][]{{R.id.action_rate_us, 0}, {R.id.action_more_apps, R.string.more_apps_play_store},
                {R.id.action_privacy_policy, R.string.privacy_policy}}) {
            shadowOf(activity).clickMenuItem(link[0]);
            assertEquals(link[1] == 0 ? store : activity.getString(link[1]), shadowOf(activity).getNextStartedActivity().getDataString());
        }
        shadowOf(activity).clickMenuItem(R.id.action_contact_us);
        // With no email app available, contact us only shows this toast.
        assertEquals(activity.getString(R.string.prompt_email_client_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsSwitchPagesAndTheConversionsTabOpensOnRequest() {
        // The RequestServiceChannel extra opens the second (conversions) tab, where no bottom
        // buttons are shown.
        ActivityController<BaseActivity> controller = open(new Intent().putExtra("RequestServiceChannel", ""));
        BaseActivity activity = controller.get();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("", bar(activity));
        SlidingTabLayout tabs = activity.findViewById(R.id.tab);
        assertEquals(activity.getResources().getColor(R.color.base), tabs.indicatorColor);
        assertEquals("Files", ((TextView) tabs.strip.getChildAt(0)).getText());
        // Clicking the first tab title switches pages and brings the file buttons back.
        click(tabs.strip.getChildAt(0));
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals("select cut join", bar(activity));
        // ResumeState.instance exists at this point because the running activity set it; the
        // request is read on resume.
        ResumeState.instance.conversionsTabRequested = true;
        controller.pause().resume();
        assertEquals(1, activity.viewPager.getCurrentItem());
    }
}
