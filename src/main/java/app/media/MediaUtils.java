/*
 * Finds audio files on the device and prepares them for a file list, walking the file system for
 * absolute paths or querying MediaStore for content URIs, as StorageUtils.usesFilePaths() decides.
 * ScanTask runs the scan off the UI thread. Its onPostExecute stores the results in
 * SelectionStore.allPaths and groups them by folder into SelectionStore.folders and
 * directoryNames: buildFolderGroups works from allPaths and buildPathGroups from
 * SelectionStore.mediaFiles. It then caches the list in Preferences, where loadCachedFiles reads
 * it back, and hands the list to the RecyclerView adapter. The SelectionStore singleton is the
 * shared state, so mediaFiles must be filled by the MediaStore scan before buildPathGroups runs.
 * The getDateModified, getDisplayName and getFileSize helpers each read one column for a single
 * URI.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.DateAscComparator;
import app.common.DateComparator;
import app.common.FolderLists;
import app.common.NameComparator;
import app.util.Preferences;
import app.common.SizeAscComparator;
import app.common.SizeComparator;
import common.StorageUtils;
import app.common.StorageVolumes;

import app.conversions.FileListAdapter;
import app.filelist.FileListFragment;
import app.util.AppUtils;

import app.model.MediaFile;
import app.paths.PathUtils;

import grant.m4a.to.mp3.BaseActivity;
import grant.m4a.to.mp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.regex.Matcher;

import json.JsonWrapper;

import kotlin.text.StringsKt;

import org.json.JSONObject;

import state.SelectionStore;

public final class MediaUtils {

    /**
     * Closes a cursor and does nothing for null. Any RuntimeException from close() is rethrown, so
     * callers still see failures at runtime.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Groups the MediaFile entries in SelectionStore.mediaFiles by the folder part of their
     * relativePath, with any root, home, drive or host prefix removed and the rest normalized.
     * Each key maps to the content URI strings of its files, in mediaFiles order. The results
     * replace SelectionStore.folders and directoryNames together.
     */
    public static void buildPathGroups(Context context) {
        // With no media files this returns at once, so the folders and directoryNames from the
        // previous build stay in SelectionStore unchanged.
        if (SelectionStore.getInstance().mediaFiles.size() <= 0) {
            return;
        }

        ArrayList<MediaFile> files = SelectionStore.getInstance().mediaFiles;
        HashMap<String, ArrayList<String>> groups = new HashMap<>();
        if (files == null || files.size() == 0) {
        } else {
            int i = 0;
            while (i < files.size()) {
                // Null entries are skipped and add no group.
                if (i > files.size() - 1 || files.get(i) == null) {
                } else {
                    // A null folder, from a null relativePath or an invalid prefix, is appended as
                    // the text "null", so such files share the group for that text.
                    StringBuilder sb = new StringBuilder();

                    String relativePath = files.get(i).relativePath;

                    String folder;
                    if (relativePath == null) {
                        folder = null;
                    } else {
                        // Length of the path prefix (root, home or host part); -1 if the prefix is invalid
                        int prefixLength = 2;
                        int length = relativePath.length();
                        // An empty path keeps nothing; the check further down turns prefix 0 on an
                        // empty string into folder "".
                        if (length == 0) {
                            prefixLength = 0;
                        } else {
                            char first = relativePath.charAt(0);
                            // A path starting with ':' has no valid prefix, which leaves the
                            // folder null.
                            if (first == ':') {
                                prefixLength = -1;
                            } else if (length == 1) {
                                // A lone '~' keeps prefixLength 2, which passes the end and yields
                                // folder "". A lone separator gives 1 and anything else gives 0.
                                if (first != '~') {
                                    prefixLength = PathUtils.isSeparator(first) ? 1 : 0;
                                }
                            } else if (first == '~') {
                                // In the "~name" home form the prefix runs up to and including the
                                // first separator of either kind. Example: "~bob/Music/" finds '/'
                                // at 4 and gives prefixLength 5. With no separator, length stays
                                // the full length and the prefix passes the end, which yields "".
                                int slash = relativePath.indexOf('/', 1);
                                int backslash = relativePath.indexOf('\\', 1);
                                if (slash != -1 || backslash != -1) {
                                    if (slash == -1) {
                                        slash = backslash;
                                    }
                                    if (backslash == -1) {
                                        backslash = slash;
                                    }
                                    // Once a missing index has been replaced by the other one, the
                                    // minimum is the earliest separator of either kind.
                                    length = Math.min(slash, backslash);
                                }
                                prefixLength = length + 1;
                            } else {
                                char second = relativePath.charAt(1);
                                if (second == ':') {
                                    char drive = Character.toUpperCase(first);
                                    if (drive >= 'A' && drive <= 'Z') {
                                        // A drive letter followed by ':' and a separator ("C:/")
                                        // skips three characters, "C:x" two. The form "/:" skips
                                        // one, and any other character before ':' is invalid.
                                        if (length != 2 && PathUtils.isSeparator(relativePath.charAt(2))) {
                                            prefixLength = 3;
                                        }
                                    } else if (drive == '/') {
                                        prefixLength = 1;
                                    } else {
                                        prefixLength = -1;
                                    }
                                } else if (!PathUtils.isSeparator(first) || !PathUtils.isSeparator(second)) {
                                    // A path not starting with two separators, such as
                                    // MediaStore's "Music/Album/", keeps everything (0). A single
                                    // leading separator ("/Music") is skipped.
                                    prefixLength = PathUtils.isSeparator(first) ? 1 : 0;
                                } else {
                                    int slash = relativePath.indexOf('/', 2);
                                    int backslash = relativePath.indexOf('\\', 2);
                                    // The "host" form needs two leading separators and another
                                    // after index 2. A separator at index 2 means an empty host,
                                    // and no separator at all is invalid. Example: "//srv/Music/"
                                    // gives prefixLength 6 and checks "srv" as the host.
                                    if ((slash != -1 || backslash != -1) && slash != 2 && backslash != 2) {
                                        if (slash == -1) {
                                            slash = backslash;
                                        }
                                        if (backslash == -1) {
                                            backslash = slash;
                                        }
                                        prefixLength = Math.min(slash, backslash) + 1;
                                        String host = relativePath.substring(2, prefixLength - 1);

                                        // Host must be a valid IPv6 address or a registered name
                                        boolean contains = host.contains("::");
                                        boolean isIpv6 = false;
                                        // An IPv6 host may contain "::" at most once, and it may
                                        // start or end with ':' only as part of "::".
                                        if ((!contains || host.indexOf("::") == host.lastIndexOf("::"))
                                                && (!host.startsWith(":") || host.startsWith("::"))
                                                && (!host.endsWith(":") || host.endsWith("::"))) {
                                            // String.split drops trailing empty strings, so a host
                                            // ending in "::" gets its empty group added back. A
                                            // leading "::" yields two empty pieces, and one is
                                            // removed. Example: "::1" splits to ["", "", "1"] and
                                            // becomes ["", "1"], so the compressed run counts as a
                                            // single empty group.
                                            String[] split = host.split(":");
                                            if (contains) {
                                                ArrayList<String> parts = new ArrayList<>(Arrays.asList(split));
                                                if (host.endsWith("::")) {
                                                    parts.add("");
                                                } else if (host.startsWith("::") && !parts.isEmpty()) {
                                                    parts.remove(0);
                                                }
                                                split = parts.toArray(PathUtils.emptyArray);
                                            }
                                            // More than eight pieces cannot be IPv6, so isIpv6
                                            // stays false and the host is tested as a name
                                            // instead.
                                            if (split.length <= 8) {
                                                int groupCount = 0;
                                                int emptyGroups = 0;
                                                boolean valid = true;
                                                for (int index = 0; index < split.length; index++) {
                                                    String group = split[index];
                                                    // Each "::" gives one empty piece. Two empty pieces
                                                    // in a row fail, because emptyGroups is reset only
                                                    // after a non-empty group.
                                                    if (group.length() == 0) {
                                                        emptyGroups++;
                                                        if (emptyGroups > 1) {
                                                            valid = false;
                                                            break;
                                                        }
                                                    } else {
                                                        if (index == split.length - 1 && group.contains(".")) {
                                                            // Embedded IPv4 address counts as two groups
                                                            Matcher matcher = PathUtils.IPV4_PATTERN.matcher(group);
                                                            boolean isIpv4 = false;
                                                            if (matcher.matches() && matcher.groupCount() == 4) {
                                                                isIpv4 = true;
                                                                for (int part = 1; part <= 4; part++) {
                                                                    String octet = matcher.group(part);
                                                                    if (Integer.parseInt(octet) > 255
                                                                            || octet.length() > 1 && octet.startsWith("0")) {
                                                                        isIpv4 = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (!isIpv4) {
                                                                valid = false;
                                                                break;
                                                            }
                                                            // The continue skips the increment at the end of the
                                                            // loop, so the IPv4 tail adds exactly two to
                                                            // groupCount.
                                                            groupCount += 2;
                                                            emptyGroups = 0;
                                                            continue;
                                                        }
                                                        // An ordinary group is at most four hex digits,
                                                        // parsed in base 16 and kept within 0 to 65535.
                                                        // Anything Integer.parseInt rejects, such as "g1",
                                                        // marks the host invalid.
                                                        if (group.length() > 4) {
                                                            valid = false;
                                                            break;
                                                        }
                                                        try {
                                                            int value = Integer.parseInt(group, 16);
                                                            if (value < 0 || value > 65535) {
                                                                valid = false;
                                                                break;
                                                            }
                                                            emptyGroups = 0;
                                                        } catch (NumberFormatException e) {
                                                            valid = false;
                                                            break;
                                                        }
                                                    }
                                                    groupCount++;
                                                }
                                                // A host counts as IPv6 only if it passed every
                                                // check and has at most eight groups, with exactly
                                                // eight when there is no "::". Example: "fe80::1"
                                                // gives pieces ["fe80", "", "1"], three groups with
                                                // "::" present, so it qualifies. "1:2:3" has three
                                                // groups and no "::", so it goes to the name check.
                                                isIpv6 = valid && groupCount <= 8 && (groupCount >= 8 || contains);
                                            }
                                        }

                                        boolean validHost = true;
                                        if (!isIpv6) {
                                            // Splitting with limit -1 keeps trailing empty labels.
                                            // A single trailing dot ("srv.") is therefore
                                            // accepted, while an empty label anywhere else
                                            // (".srv", "a..b") makes the host invalid. Every other
                                            // label must match LABEL_PATTERN.
                                            String[] labels = host.split("\\.", -1);
                                            for (int index = 0; index < labels.length; index++) {
                                                String label = labels[index];
                                                if (label.length() == 0) {
                                                    if (index != labels.length - 1) {
                                                        validHost = false;
                                                    }
                                                    break;
                                                }
                                                if (!PathUtils.LABEL_PATTERN.matcher(label).matches()) {
                                                    validHost = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!validHost) {
                                            prefixLength = -1;
                                        }
                                    } else {
                                        prefixLength = -1;
                                    }
                                }
                            }
                        }

                        // An invalid prefix leaves folder null, which groups the file under "null"
                        // as noted above.
                        if (prefixLength == -1) {
                            folder = null;
                        } else {
                            // The folder is the text from the end of the prefix up to
                            // PathUtils.findEnd's index. It becomes "" when the prefix reaches
                            // that index or the end of the string, or when findEnd is negative. A
                            // non-empty folder is also passed to PathUtils.checkPath.
                            int end = PathUtils.findEnd(relativePath);
                            int endIndex = end + 0;
                            if (prefixLength >= relativePath.length() || end < 0 || prefixLength >= endIndex) {
                                folder = "";
                            } else {
                                folder = relativePath.substring(prefixLength, endIndex);
                                PathUtils.checkPath(folder);
                            }
                        }
                    }

                    sb.append(folder);
                    sb.append("");
                    // Files whose folders normalize to the same key share one list.
                    String folderKey = PathUtils.normalize(sb.toString());
                    if (!groups.containsKey(folderKey)) {
                        ArrayList<String> arr = new ArrayList<>();
                        // The URI is stored as a string through concatenation, so a null uri would
                        // be stored as the text "null".
                        arr.add("" + files.get(i).uri);
                        groups.put(folderKey, arr);
                    } else {
                        ArrayList<String> arr = groups.get(folderKey);
                        arr.add("" + files.get(i).uri);
                        groups.put(folderKey, arr);
                    }
                }
                i++;
            }
        }
        // The localized "all files" label goes first, but only when a context is given; the sorted
        // folder keys follow it.
        ArrayList<String> names = new ArrayList<>();
        if (context != null) {
            names.add(context.getString(R.string.all_files));
        }
        names.addAll(FolderLists.getSortedKeys(groups));
        // A list with one entry is emptied. With a context, that happens when no group was built;
        // without one, it happens when there is a single folder.
        if (names.size() == 1) {
            names.clear();
        }
        SelectionStore.getInstance().folders = groups;
        SelectionStore.getInstance().directoryNames = names;
    }

    /**
     * Groups the plain paths in SelectionStore.allPaths by the name of their immediate parent folder
     * only. Same-named folders in different places therefore merge, e.g. ".../0/Music/a.m4a" and
     * ".../sd/Music/b.m4a" both go under "Music". Every non-null path must have a parent
     * component, or getParentFile() returns null and getName() throws.
     */
    public static void buildFolderGroups(Context context) {
        // As in buildPathGroups, an empty allPaths returns early and leaves the previous groups in
        // place.
        if (SelectionStore.getInstance().allPaths.size() <= 0) {
            return;
        }

        ArrayList files = SelectionStore.getInstance().allPaths;
        HashMap<String, ArrayList<String>> groups = new HashMap<>();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i) == null) {
            } else {
                // The key is the bare name of the parent folder. A file at the root, such as
                // "/a.m4a", has parent "/", whose name is "".
                String name = new File((String) files.get(i)).getParentFile().getName();
                if (!groups.containsKey(name)) {
                    ArrayList<String> arr = new ArrayList<>();
                    arr.add("" + ((String) files.get(i)));
                    groups.put(name, arr);
                } else {
                    ArrayList<String> arr = groups.get(name);
                    arr.add("" + ((String) files.get(i)));
                    groups.put(name, arr);
                }
            }
        }
        // The label list follows the same rule as in buildPathGroups: the optional label first,
        // then the sorted keys, and a single entry is cleared.
        ArrayList<String> names = new ArrayList<>();
        if (context != null) {
            names.add(context.getString(R.string.all_files));
        }
        names.addAll(FolderLists.getSortedKeys(groups));
        if (names.size() == 1) {
            names.clear();
        }
        SelectionStore.getInstance().folders = groups;
        SelectionStore.getInstance().directoryNames = names;
    }


    /**
     * Restores the list saved by ScanTask.onPostExecute, reading children "0" to count−1 of the
     * stored JSON. In file-path mode the entries are file paths and a path is kept only while
     * the file exists. Otherwise the entries are content URIs, kept only while a query still
     * returns a cursor. A missing JSON string gives an empty list.
     */
    public static ArrayList loadCachedFiles(BaseActivity activity) {
        ArrayList cachedFiles = new ArrayList<>();
        String cachedJson = Preferences.getString(activity, "CACHE_FILES");
        // The count is stored separately from the JSON, and only indexes below it are read. It is
        // written in onPostExecute at the same time as the list.
        int count = Preferences.getInt(activity, "CACHE_NUMBER_OF_FILES");
        if (cachedJson != null) {
            JsonWrapper jsonWrapper = new JsonWrapper(cachedJson);
            for (int index = 0; index < count; index++) {
                // Keys are the decimal indexes "0", "1" and so on, matching what onPostExecute
                // writes. Empty values are skipped.
                String path = jsonWrapper.getChild(String.valueOf(index)).getString();
                if (!path.isEmpty()) {
                    // The mode is checked when the list is restored, so each entry is treated as a
                    // path or a URI according to the current mode.
                    if (StorageUtils.usesFilePaths()) {
                        if (new File(path).exists()) {
                            cachedFiles.add(path);
                        }
                    } else {
                        // Keep the URI only while the content provider can still resolve it
                        Uri uri = Uri.parse(path);
                        boolean resolvable;
                        if (uri != null) {
                            Cursor cursor = activity.getContentResolver()
                                    .query(uri, new String[]{"_display_name"}, null, null, null, null);
                            // Only whether a cursor comes back matters, so it is closed straight
                            // away without being read. A null cursor counts as unresolvable.
                            resolvable = cursor != null;
                            closeQuietly(cursor);
                        } else {
                            resolvable = false;
                        }
                        if (resolvable) {
                            cachedFiles.add(path);
                        }
                    }
                }
            }
        }
        return cachedFiles;
    }

    /**
     * Walks the tree under dirObj breadth first and returns the absolute paths of files whose
     * lower-cased name ends with "." plus one of the extensions. Extensions must therefore be
     * lower case and have no dot: "m4a" matches "Song.M4A". A dirObj that is not a directory gives
     * an empty list.
     */
    public static ArrayList<String> findFilesWithExtensions(File dirObj, String[] extensions) {
        ArrayList<String> paths = new ArrayList<>();
        if (!dirObj.isDirectory()) {
            return paths;
        }

        // Folders are taken from the head of the queue and new ones are added at the tail. A
        // folder's own files are therefore collected before those of its subfolders.
        LinkedList queue = new LinkedList<>();
        queue.add(dirObj);

        while (!queue.isEmpty()) {
            File currentDir = (File) queue.remove(0);
            // A folder must exist and be readable and writable; otherwise it is skipped together
            // with everything under it.
            if (currentDir != null && currentDir.exists() && currentDir.isDirectory() && currentDir.canRead() && currentDir.canWrite()) {

                // List files and subdirectories; a listing that fails (null) skips the folder.
                File[] entries = currentDir.listFiles();
                if (entries == null) continue;
                for (File entry : entries) {

                    // Entries that cannot be both read and written are left out, including audio
                    // files on read-only storage.
                    if (entry != null && entry.exists() && entry.canRead() && entry.canWrite()) {

                        // Handle folders
                        if (entry.isDirectory()) {
                            String folderName = entry.getName();

                            boolean shouldScan = true;

                            // Blacklisted folder types
                            if (StringsKt.contains(folderName, "image", true)
                                    || StringsKt.contains(folderName, "photo", true)
                                    || StringsKt.contains(folderName, "picture", true)

                                    || StringsKt.contains(folderName, "sticker", true)
                                    || StringsKt.contains(folderName, "gif", true)

                                    || StringsKt.contains(folderName, "wallpaper", true)
                                    || StringsKt.contains(folderName, "screenshot", true)

                                    || StringsKt.contains(folderName, "cartoon", true)

                                    || StringsKt.contains(folderName, "thumbnail", true)

                                    || StringsKt.contains(folderName, "artwork", true)
                                    || StringsKt.contains(folderName, "paint", true)
                                    || StringsKt.contains(folderName, "drawing", true)
                                    || StringsKt.contains(folderName, "sketch", true)

                                    || StringsKt.contains(folderName, "camera", true)
                                    || StringsKt.contains(folderName, "dcim", true)

                                    || StringsKt.contains(folderName, "theme", true)


                                    || StringsKt.contains(folderName, "jpg", true)
                                    || StringsKt.contains(folderName, "jpeg", true)
                                    || StringsKt.contains(folderName, "png", true)
                                    || StringsKt.contains(folderName, "heic", true)
                                    || StringsKt.contains(folderName, "bmp", true)
                                    || StringsKt.contains(folderName, "tiff", true)
                                    || StringsKt.contains(folderName, "heif", true)
                                    || StringsKt.contains(folderName, "webp", true)


                                    || StringsKt.contains(folderName, "video", true)
                                    || StringsKt.contains(folderName, "movie", true)


                                    || StringsKt.contains(folderName, "document", true)
                                    || StringsKt.contains(folderName, "database", true)
                                    || StringsKt.contains(folderName, "log", true)
                                    || StringsKt.contains(folderName, "contact", true)

                                    || StringsKt.contains(folderName, "apk", true)
                                    || folderName.toLowerCase(Locale.getDefault()).equals("app")

                                    || StringsKt.contains(folderName, "pdf", true)
                                    || StringsKt.contains(folderName, "csv", true)
                                    || StringsKt.contains(folderName, "json", true)
                                    || StringsKt.contains(folderName, "html", true)
                                    || StringsKt.contains(folderName, "xml", true)
                                    || StringsKt.contains(folderName, "vcf", true)
                                    || StringsKt.contains(folderName, "vcard", true)
                                    || StringsKt.contains(folderName, "xls", true)

                                    || StringsKt.contains(folderName, "backups", true)

                                    || StringsKt.contains(folderName, "trash", true)
                                    || StringsKt.contains(folderName, "cache", true)

                                    || folderName.equals("Android")

                                    || folderName.contains(".")) {
                                shouldScan = false;
                            }

                            if (shouldScan) {
                                queue.add(entry);
                            }
                            // Directories never reach the extension test, even when their name
                            // ends with a listed extension.
                            continue;
                        }

                        // Handle files
                        String fileName = entry.getName();
                        boolean matchesExtension = false;
                        if (fileName != null) {
                            int iterator = 0;
                            while (true) {
                                if (iterator < extensions.length) {
                                    // The first matching extension ends the loop, so each file is
                                    // added at most once.
                                    if (fileName.toLowerCase(Locale.getDefault()).endsWith("." + extensions[iterator])) {
                                        matchesExtension = true;
                                        break;
                                    } else {
                                        iterator++;
                                    }
                                } else {
                                    break;
                                }
                            }
                            if (matchesExtension) {
                                paths.add(entry.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
        return paths;
    }


    /**
     * Scans for audio files off the UI thread. In file-path mode it walks the file system and
     * yields absolute paths. Otherwise it queries MediaStore, yields content URI strings and
     * refills SelectionStore.mediaFiles. onPostExecute publishes the results, builds the groups
     * and caches the list.
     */
    public static final class ScanTask extends AsyncTask {

        /**
         * Gives the activity for the scan and the context for grouping and caching.
         */
        public FileListFragment fragment;
        public RecyclerView recyclerView;

        /**
         * Progress, loading and empty-state views that onPreExecute and onPostExecute show and
         * hide.
         */
        public ProgressBar progressBar;
        public TextView loadingText;
        public TextView emptyText;

        public String[] extensions;
        /**
         * sortMode 1 sorts by name, 2 by date and 3 by size. sortOrder 0 keeps the existing order
         * and other values go to the comparators.
         */
        public int sortMode;
        public int sortOrder;
        public int status;

        /**
         * Filled on the background thread and read in onPostExecute. The same list object becomes
         * SelectionStore.allPaths and the adapter's data.
         */
        public ArrayList<String> results = new ArrayList<>();

        public ScanTask(FileListFragment fragment,
                        RecyclerView recyclerView,
                        ProgressBar progressBar,
                        TextView loadingText,
                        TextView emptyText,
                        String[] extensions,
                        int sortMode,
                        int sortOrder) {
            this.fragment = fragment;
            this.recyclerView = recyclerView;
            this.progressBar = progressBar;
            this.loadingText = loadingText;
            this.emptyText = emptyText;
            this.extensions = extensions;
            this.sortMode = sortMode;
            this.sortOrder = sortOrder;
            this.status = 0;
        }

        @Override
        public final Object doInBackground(Object[] objectArray) {
            String[] params = (String[]) objectArray;

            if (StorageUtils.usesFilePaths()) {
                FragmentActivity activity = fragment.getActivity();
                String[] extensions = this.extensions;
                int sortMode = this.sortMode;
                int sortOrder = this.sortOrder;

                ArrayList found;
                // If the fragment has no activity, nothing is scanned and results stay empty.
                if (activity == null) {
                    found = new ArrayList();
                } else {
                    ArrayList arr = new ArrayList<>();

                    // Get internal storage path
                    File internalStorage = Environment.getExternalStorageDirectory();
                    if (internalStorage != null && internalStorage.isDirectory()) arr = findFilesWithExtensions(internalStorage, extensions);

                    // Get external storage path (null if no external storage exists)
                    ArrayList storagePathList = StorageVolumes.getVolumePaths(activity);
                    String storagePath;
                    if (storagePathList.size() > 0) {
                        storagePath = (String) storagePathList.get(0); // First external storage
                    } else {
                        storagePath = null;
                    }
                    if (storagePath != null) {
                        File sdcard = new File(storagePath);
                        if (sdcard.isDirectory()) arr.addAll(findFilesWithExtensions(sdcard, extensions));
                    }

                    // sortMode 1 sorts by name, 2 by date and 3 by size (FileListFragment.sortBy);
                    // any other value keeps walk order.
                    if (sortMode == 1) {
                        arr = AppUtils.sortStrings(arr, sortOrder);
                    } else if (sortMode == 3) {
                        // For size and date, both branches build the same comparator with
                        // sortOrder, so the direction depends only on that argument.
                        if (sortOrder == 0) {
                            // Walk order is kept.
                        } else {
                            if (sortOrder == 1) {
                                Collections.sort(arr, new SizeAscComparator(sortOrder));
                            } else {
                                Collections.sort(arr, new SizeAscComparator(sortOrder));
                            }
                        }
                    } else if (sortMode == 2) {
                        if (sortOrder == 0) {
                            // Walk order is kept.
                        } else {
                            if (sortOrder == 1) {
                                Collections.sort(arr, new DateAscComparator(sortOrder));
                            } else {
                                Collections.sort(arr, new DateAscComparator(sortOrder));
                            }
                        }
                    }
                    found = arr;
                }

                results.addAll(found);
            } else {
                Context context = fragment.getActivity();
                String[] extensions = this.extensions;
                int sortMode = this.sortMode;
                int sortOrder = this.sortOrder;

                ArrayList series = new ArrayList();
                ArrayList<String> uriList = new ArrayList<>();

                // Rows come from the external volume's Files table. Each row's URI is the table
                // URI plus "/" and its _id, so id 42 becomes the table URI followed by "/42".
                Uri tableUri = MediaStore.Files.getContentUri("external");
                String[] columns = { "_id", "_display_name", "_size", "date_modified", "relative_path" };

                // Only rows with one of two MIME types are returned: the type MimeTypeMap gives
                // for "m4a" (or "audio/m4a" if it has none) and "audio/mp4". The display-name
                // extension test below narrows them further.
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("m4a");
                if (mime == null) { mime = "audio/m4a"; }

                String mime2 = "audio/mp4";

                String[] selectionArgs = new String[] { mime, mime2 };

                // Without a context or a resolver, uriList stays empty and
                // SelectionStore.mediaFiles is left as it was, since clearing it happens only in
                // the else branch.
                if (context == null) {
                    uriList = new ArrayList<>();
                } else if (context.getContentResolver() == null) {
                    uriList = new ArrayList<>();
                } else {
                    Cursor cursor = context.getContentResolver().query(tableUri, columns, "mime_type=? OR mime_type=?", selectionArgs, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            MediaFile mediaObj = new MediaFile();

                            long id = cursor.getLong(cursor.getColumnIndex(columns[0]));
                            Uri contentUri = Uri.parse(tableUri.toString() + "/" + id);

                            String displayName = cursor.getString(cursor.getColumnIndex(columns[1]));
                            long size = cursor.getLong(cursor.getColumnIndex(columns[2]));
                            long timestamp = cursor.getLong(cursor.getColumnIndex(columns[3]));
                            String relativePath = cursor.getString(cursor.getColumnIndex(columns[4]));

                            mediaObj.uri = contentUri.toString();
                            mediaObj.displayName = displayName;
                            mediaObj.size = size;
                            // date_modified is in seconds, and MediaFile keeps milliseconds: 1,000
                            // s becomes 1,000,000 ms.
                            mediaObj.dateModified = timestamp * 1000;
                            mediaObj.relativePath = relativePath;

                            String displayName2 = mediaObj.displayName;
                            // Rows with a null display name are dropped, and the rest must end
                            // with one of the extensions, using the same test as
                            // findFilesWithExtensions.
                            if (displayName2 != null) {
                                boolean matchesExtension = false;
                                int iterator = 0;
                                while (true) {
                                    if (iterator < extensions.length) {
                                        if (displayName2.toLowerCase(Locale.getDefault()).endsWith("." + extensions[iterator])) {
                                            matchesExtension = true;
                                            break;
                                        } else {
                                            iterator++;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                if (matchesExtension) {
                                    series.add(mediaObj);
                                }
                            }
                        }
                        closeQuietly(cursor);
                    }

                    // With sortOrder 0 the cursor's order is kept, since the query gives no sort
                    // order of its own.
                    if (sortMode == 1) {
                        if (sortOrder == 0) {
                            // Android's MediaStore has a default order
                        } else {
                            if (sortOrder == 1) {
                                Collections.sort(series, new NameComparator(sortOrder));
                            } else {
                                Collections.sort(series, new NameComparator(sortOrder));
                            }
                        }
                    } else if (sortMode == 3) {
                        if (sortOrder == 0) {
                            // Android's sort order
                        } else {
                            if (sortOrder == 1) {
                                Collections.sort(series, new SizeComparator(sortOrder));
                            } else {
                                Collections.sort(series, new SizeComparator(sortOrder));
                            }
                        }
                    } else if (sortMode == 2) {
                        if (sortOrder == 0) {
                            // Android's sort order
                        } else {
                            if (sortOrder == 1) {
                                Collections.sort(series, new DateComparator(sortOrder));
                            } else {
                                Collections.sort(series, new DateComparator(sortOrder));
                            }
                        }
                    }

                    // mediaFiles is refilled after sorting. Every MediaFile here has a non-null
                    // uri taken from contentUri.toString(), so mediaFiles and results list the
                    // same files in the same order.
                    SelectionStore.getInstance().mediaFiles.clear();
                    SelectionStore.getInstance().mediaFiles.addAll(series);

                    // Collect the content URIs of the matched files
                    Iterator mediaListIter = series.iterator();
                    while (true) {
                        if (mediaListIter.hasNext()) {
                            MediaFile obj = (MediaFile) mediaListIter.next();
                            if (obj != null && obj.uri != null) {
                                uriList.add(obj.uri);
                            }
                        } else {
                            break;
                        }
                    }
                }

                results.addAll(uriList);
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object obj) {
            // doInBackground always returns null, so this String cast cannot fail.
            super.onPostExecute((String) obj);

            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);

            // The empty-state text is shown only when the scan found nothing.
            if (results.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }


            SelectionStore.getInstance().allPaths = results;

            // Grouping reads allPaths in file-path mode and mediaFiles in MediaStore mode. An
            // exception while grouping, such as a path with no parent folder, is printed and does
            // not stop the refresh, the caching or the adapter update that follow.
            Context fragmentContext = fragment.getContext();
            try {
                if (StorageUtils.usesFilePaths()) {
                    buildFolderGroups(fragmentContext);
                } else {
                    buildPathGroups(fragmentContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the new groups are in SelectionStore.
            FileListFragment.refreshAfterScan();

            // save cached number of files
            Context context = fragment.getContext();
            ArrayList<String> pathList = results;
            Preferences.putInt(context, "CACHE_NUMBER_OF_FILES", pathList.size());

            // save list of cached files
            ArrayList jsonArr = new ArrayList();
            JSONObject jsonObject;

            for (int i = 0; i < pathList.size(); i++) {
                jsonArr.add(String.valueOf(i));
                jsonArr.add((String) pathList.get(i));
            }

            String[] entries = (String[]) jsonArr.toArray(new String[jsonArr.size()]);
            jsonObject = JsonWrapper.buildObject(entries);

            Preferences.putString(context, "CACHE_FILES", new JsonWrapper(jsonObject.toString()).toString());

            if (fragment != null) {
                // An existing adapter gets the new list and a full refresh; otherwise a new
                // adapter is created on the results.
                if (recyclerView.getAdapter() != null) {
                    FileListAdapter adapter = (FileListAdapter) recyclerView.getAdapter();
                    adapter.setPaths(results);
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setAdapter(new FileListAdapter(fragment, results));
                }
                // Posted so it runs on a later pass of the UI thread, after the adapter change.
                recyclerView.post(new ScrollToTop(this));
            }
        }

        @Override
        public final void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            results.clear();
        }
    }

    /**
     * Returns a new MediaFile whose only field set here is dateModified, in milliseconds. The
     * value stays 0 when the query returns null or anything throws. An empty cursor makes
     * moveToFirst() return false, and the getLong(0) that follows throws and is caught.
     */
    public static MediaFile getDateModified(Context context, Uri uri) {
        MediaFile mediaFile = new MediaFile();
        mediaFile.dateModified = 0L;
        Cursor cursor = null;
        try {
            cursor =
                    context.getContentResolver().query(
                            uri, new String[]{"date_modified"}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                mediaFile.dateModified = cursor.getLong(0) * 1000L;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                closeQuietly(cursor);
            }
        }
        return mediaFile;
    }

    /**
     * Returns a new MediaFile with only displayName set. It stays "" when the query returns no
     * cursor, an empty one, or throws.
     */
    public static MediaFile getDisplayName(Context context, Uri uri) {
        MediaFile mediaFile = new MediaFile();
        mediaFile.displayName = "";
        Cursor cursor = null;
        try {
            cursor =
                    context.getContentResolver().query(
                            uri, new String[]{"_display_name"}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                mediaFile.displayName = cursor.getString(0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                closeQuietly(cursor);
            }
        }
        return mediaFile;
    }

    /**
     * Returns a new MediaFile with only size set, in bytes as read from _size. It stays 0 when the
     * query returns null, an empty cursor, or throws.
     */
    public static MediaFile getFileSize(Context context, Uri uri) {
        MediaFile mediaFile = new MediaFile();
        mediaFile.size = 0L;
        Cursor cursor = null;
        try {
            cursor =
                    context.getContentResolver().query(
                            uri, new String[]{"_size"}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                mediaFile.size = cursor.getLong(0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                closeQuietly(cursor);
            }
        }
        return mediaFile;
    }
}
