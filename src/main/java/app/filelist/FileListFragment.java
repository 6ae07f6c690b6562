/*
 * Shows audio entries, either file paths or content URIs, in a RecyclerView and keeps the list
 * filled from background jobs: a folder scan started by loadFileList, a cache load that prefers
 * SelectionStore's last scan result, and a search over the scan cache. Each job runs as an
 * AsyncTask on the shared thread pool. Each one shows the loading bar in onPreExecute and installs
 * a new FileListAdapter when it finishes. Sorting works differently: it refills the current
 * adapter's list in place. It is driven by the sortBy and sortOrder fields, which SortByListener
 * and SortOrderListener set and SortConfirmListener acts on. StorageUtils.usesFilePaths decides
 * whether entries are paths or URIs, and with it how search matches and which comparators sort.
 */
package app.filelist;

import app.common.AppDirs;
import app.common.DateAscComparator;
import app.common.DateComparator;
import app.common.NameComparator;
import app.util.Preferences;
import app.common.SizeAscComparator;
import app.common.SizeComparator;
import common.StorageUtils;
import prefs.PrefsHelper;
import app.conversions.FileListAdapter;
import app.media.AdHelper;
import app.media.MediaUtils;
import app.paths.PathUtils;
import state.AppContextHolder;
import state.SelectionStore;
import app.util.AppUtils;
import grant.m4a.to.mp3.BaseActivity;
import grant.m4a.to.mp3.R;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

/**
 * Lists audio files from the scan cache or the last scan result, with scan, search, cache load
 * and sort each run as an AsyncTask on the thread pool.
 */
public class FileListFragment extends Fragment {

  /**
   * Extensions without the dot. FilePickCallback loops over indexes 0 to 3, so it depends on this
   * array holding exactly four entries.
   */
  public static final String[] AUDIO_EXTENSIONS = new String[]{"m4a", "m4b", "m4p", "m4r"};

  public RecyclerView recyclerView = null;
  public View rootView;
  /**
   * Kept so onPause can cancel a scan that is still running.
   */
  public MediaUtils.ScanTask listTask = null;
  /**
   * Non-null while a sort is in flight. SortConfirmListener starts no new sort until
   * SortTask.onPostExecute clears it.
   */
  public FileListFragment.SortTask sortTask = null;
  /**
   * Sort column: 1 name, 2 date, 3 size, as set by SortByListener. The scan captures it when
   * loadFileList runs; SortTask reads it when it runs.
   */
  public int sortBy = 2;
  /**
   * Sort direction: 1 for the ascend button, 2 for descend, as set by SortOrderListener.
   */
  public int sortOrder = 1;

  /**
   * Reloads the directory fragment when present and shows the list type control once a scan found
   * anything; it never hides it.
   */
  public static void refreshAfterScan() {
    BaseActivity appBase = AppContextHolder.get().activity;
    DirectoryFragment df = appBase.folderFragment;
    if (df != null) {
      df.reloadDirectories();
    }
    if (SelectionStore.get().allPaths.size() > 0) {
      appBase.setListTypeVisible(true);
    }
  }

  /**
   * Reads the scan cache synchronously on the calling thread, then filters it in SearchTask. Only
   * the blank check trims the term. For example "   " reloads the cache, while " Rock" is matched
   * with its leading space kept.
   */
  public final void searchFiles(String term) {
    // An empty search term restores the full cached list.
    if (term.trim().isEmpty()) {
      loadCachedFiles();
      return;
    }
    // Search always filters the scan cache, never the SelectionStore result that loadCachedFiles
    // prefers.
    ArrayList<String> cachedFilePaths = MediaUtils.loadCachedFiles(AppContextHolder.get().activity);
    ProgressBar progressBar = rootView.findViewById(R.id.loading);
    // The keyboard is hidden only when the loading bar is found in the layout.
    if (progressBar != null) {
      InputMethodManager imm = (InputMethodManager) AppContextHolder.get().activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }
    new FileListFragment.SearchTask(cachedFilePaths, term, progressBar)
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
  }

  /**
   * Redraws the current adapter without reloading any data; does nothing before an adapter is
   * installed.
   */
  public final void refreshList() {
    if (recyclerView != null && recyclerView.getAdapter() != null) {
      recyclerView.getAdapter().notifyDataSetChanged();
    }
  }

  public final void loadCachedFiles() {
    // With no scan result and a stored count of zero nothing is loaded, and the current adapter
    // and empty view stay as they are.
    if (SelectionStore.get().allPaths.size() > 0
        || Preferences.getInt(AppContextHolder.get().activity, "CACHE_NUMBER_OF_FILES") > 0) {
      ProgressBar progressBar = rootView.findViewById(R.id.loading);
      new LoadCacheTask(progressBar)
          .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
  }

  /**
   * Starts a scan with sortBy and sortOrder captured now, then a cache load that runs alongside it
   * on the same pool.
   */
  public final void loadFileList() {
    RecyclerView recyclerView = this.recyclerView;
    ProgressBar progressBar = rootView.findViewById(R.id.loading);
    // The progress text view is created here rather than found in rootView, so it is not part of
    // the displayed layout.
    TextView progressTextView = new TextView(AppContextHolder.get().activity);
    TextView emptyTextView = rootView.findViewById(R.id.no_media);
    String[] extensions = AUDIO_EXTENSIONS;
    int column = this.sortBy;
    int order = this.sortOrder;
    this.listTask = (MediaUtils.ScanTask) new MediaUtils.ScanTask(this, recyclerView, progressBar, progressTextView, emptyTextView, extensions, column, order)
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    loadCachedFiles();
  }

  @Nullable
  @Override
  public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle state) {
    // rootView must be set before any task starts, since every task looks up the loading bar and
    // empty view through it.
    rootView = inflater.inflate(R.layout.fragment_file_list, parent, false);
    new PrefsHelper.Init(AppContextHolder.get().activity);
    // Only file-path mode needs the directory at AppDirs.path; the result of mkdirs is not
    // checked.
    if (StorageUtils.usesFilePaths()) {
      File mediaDir = new File(AppDirs.path);
      if (!mediaDir.exists())
        mediaDir.mkdirs();
    }
    recyclerView = rootView.findViewById(R.id.rv);
    recyclerView.setLayoutManager(new LinearLayoutManager(AppContextHolder.get().activity));
    recyclerView.setHasFixedSize(true);
    // With no scan result yet, loading goes through AdHelper with a FolderScanListener; otherwise
    // the last result is shown at once via loadCachedFiles.
    if (SelectionStore.get().allPaths.size() == 0)
      AdHelper.load(AppContextHolder.get().activity, new FolderScanListener(this));
    else
      loadCachedFiles();

    return rootView;
  }

  @Override
  public final void onPause() {
    // Cancels the scan with interruption allowed and hides the loading bar, which the cache load
    // and search share.
    super.onPause();
    MediaUtils.ScanTask scanTask = this.listTask;
    if (scanTask != null) {
      scanTask.cancel(true);
      rootView.findViewById(R.id.loading).setVisibility(View.GONE);
    }
  }

  /**
   * Case-insensitive search in the default locale: it matches the resolved path in file-path
   * mode and the queried display name otherwise.
   */
  public final class SearchTask extends AsyncTask<String, Void, Void> {
    /**
     * Filled in doInBackground and read in onPostExecute. It holds the original entries, not the
     * resolved paths or display names.
     */
    public ArrayList<String> matches;
    public ArrayList<String> files;
    public String query;
    public ProgressBar progressBar;

    public SearchTask(ArrayList<String> list, String str, ProgressBar progressBar2) {
      this.files = list;
      query = str;
      this.progressBar = progressBar2;
    }

    @Override
    public final Void doInBackground(String... params) {
      // Null entries and entries that PathUtils.getPath cannot resolve are skipped.
      if (StorageUtils.usesFilePaths()) {
        matches = new ArrayList<>();
        Iterator<String> iterator = files.iterator();
        while (iterator.hasNext()) {
          String file = iterator.next();
          if (file != null) {
            String path = PathUtils.getPath(file);
            // Example: query "Rock" matches ".../Music/rock_song.m4a" because both sides are
            // lowercased. The whole path counts, so a directory name can also match.
            if (path != null && path.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
              matches.add(file);
            }
          }
        }
      } else {
        matches = new ArrayList<>();
        // In URI mode each entry costs one content resolver query for its display name.
        Iterator<String> uriIterator = files.iterator();
        while (uriIterator.hasNext()) {
          String uriString = uriIterator.next();
          Cursor cursor = null;
          try {
            cursor = AppContextHolder.get().activity.getContentResolver().query(Uri.parse(uriString), new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
              // Only the first row's name is checked.
              cursor.moveToFirst();
              String displayName = cursor.getString(0);
              if (displayName != null && displayName.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                matches.add(uriString);
              }
            }
          } catch (Exception e) {
            // A failed query for one entry is logged and the loop moves on, so a single unreadable
            // URI does not end the search.
            e.printStackTrace();
          } catch (Throwable throwable) {
            MediaUtils.closeQuietly(cursor);
            throw throwable;
          }
          // The cursor is closed after each entry, whether or not its name matched.
          MediaUtils.closeQuietly(cursor);
        }
        return null;
      }
      return null;
    }

    @Override
    public final void onPostExecute(Void result) {
      super.onPostExecute(result);
      progressBar.setVisibility(View.GONE);
      // Replaces the adapter instead of updating it, so only matches are listed until the next
      // cache load.
      recyclerView.setAdapter(new FileListAdapter(FileListFragment.this, matches));
      if (matches.size() > 0) {
        rootView.findViewById(R.id.no_media).setVisibility(View.GONE);
      } else {
        rootView.findViewById(R.id.no_media).setVisibility(View.VISIBLE);
      }
    }

    @Override
    public final void onPreExecute() {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The last scan result (SelectionStore.allPaths) takes precedence over the scan cache.
   */
  public final class LoadCacheTask extends AsyncTask<String, Void, Void> {
    /**
     * Starts empty; the cache branch replaces it with the list MediaUtils returns.
     */
    public ArrayList<String> cached = new ArrayList<>();
    public ProgressBar progressBar;

    public LoadCacheTask(ProgressBar progressBar2) {
      this.progressBar = progressBar2;
    }

    @Override
    public final Void doInBackground(String... params) {
      // The result is copied into the task's own list, so the adapter does not hold
      // SelectionStore's collection.
      if (SelectionStore.get().allPaths.size() > 0) {
        for (String path : SelectionStore.get().allPaths) {
          cached.add(path);
        }
      } else {
        cached = MediaUtils.loadCachedFiles(AppContextHolder.get().activity);
      }
      return null;
    }

    @Override
    public final void onPostExecute(Void result) {
      super.onPostExecute(result);
      progressBar.setVisibility(View.GONE);
      if (cached.size() > 0) {
        rootView.findViewById(R.id.no_media).setVisibility(View.GONE);
      } else {
        rootView.findViewById(R.id.no_media).setVisibility(View.VISIBLE);
      }
      // The adapter is installed even for an empty list, which clears stale rows while the empty
      // view shows.
      recyclerView.setAdapter(new FileListAdapter(FileListFragment.this, cached));
    }

    @Override
    public final void onPreExecute() {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Sorts a copy of the adapter's list using sortBy and sortOrder read when the task runs, not when
   * it is created; the adapter's own list is refilled on the UI thread.
   */
  public final class SortTask extends AsyncTask<String, Object, Void> {
    public ArrayList<String> paths;
    /**
     * Private copy taken in the constructor, so sorting on the worker thread never touches the
     * adapter's live list.
     */
    public ArrayList<String> files;
    public FileListAdapter adapter;
    public ProgressBar progressBar;

    public SortTask(ArrayList<String> files, FileListAdapter adapter, ProgressBar progressBar) {
      this.files = new ArrayList<>(files);
      this.adapter = adapter;
      this.progressBar = progressBar;
    }

    @Override
    public final Void doInBackground(String... params) {
      this.files.remove((Object) null);

      if (StorageUtils.usesFilePaths()) {
        this.paths = sortFileArray(files, sortBy, sortOrder, FileListFragment.AUDIO_EXTENSIONS);
      } else {
        this.paths = sortFileIdArray(files, sortBy, sortOrder, FileListFragment.AUDIO_EXTENSIONS);
      }
      return null;
    }

    @Override
    public final void onPostExecute(Void result) {
      super.onPostExecute(result);
      this.progressBar.setVisibility(View.GONE);
      FileListAdapter fileListAdapter = this.adapter;
      if (fileListAdapter != null) {
        // The list object the adapter already holds is cleared and refilled on the UI thread, then
        // passed back through setPaths.
        fileListAdapter.paths.clear();
        fileListAdapter.paths.addAll(this.paths);
        fileListAdapter.setPaths(fileListAdapter.paths);
        this.adapter.notifyDataSetChanged();
      }
      // Clearing sortTask lets SortConfirmListener start the next sort.
      if (sortTask != null)
        sortTask = null;
    }

    @Override
    public final void onPreExecute() {
      this.progressBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Date and size sorting reorder the given list in place, which is the task's copy. A col
   * outside 1 to 3 returns a new empty list.
   */
  private ArrayList<String> sortFileArray(ArrayList<String> list, int col, int order, String[] extensions) {
    ArrayList<String> sorted = new ArrayList<>();
    switch (col) {
      case 1:
        // Name sorting uses AppUtils.sortStrings and returns its result as is.
        sorted = AppUtils.sortStrings(list, order);
        break;
      case 2:
        int dateOrder = order;
        if (list == null) {
          list = new ArrayList<>();
        } else if (dateOrder == 0) {
          list = new ArrayList<>();
        } else {
          // The comparator receives the order value directly, so DateAscComparator decides the
          // direction. The task's copy is reordered and returned.
          Collections.sort(list, new DateAscComparator(order));
        }
        sorted = list;
        break;
      case 3:
        int sizeOrder = order;
        if (list == null) {
          list = new ArrayList<>();
        } else if (sizeOrder == 0) {
          list = new ArrayList<>();
        } else {
          // Same pattern as the date case, with SizeAscComparator getting the order value.
          Collections.sort(list, new SizeAscComparator(order));
        }
        sorted = list;
        break;
      default:
        break;
    }
    return sorted;
  }

  /**
   * Handles URI mode. Each column sorts the given list in place with a comparator built from the
   * current activity and the order. An order of 0 returns the list unsorted. A null list returns a
   * new empty list, and so does a column outside 1 to 3.
   */
  private ArrayList<String> sortFileIdArray(ArrayList<String> list, int col, int order, String[] extensions) {
    ArrayList<String> sorted = new ArrayList<>();
    switch (col) {
      case 1:
        BaseActivity nameActivity = AppContextHolder.get().activity;
        int nameOrder = order;
        if (list == null) {
          list = new ArrayList<>();
        } else if (nameOrder != 0) {
          Collections.sort(list, new NameComparator(nameActivity, order));
        }
        sorted = list;
        break;
      case 2:
        BaseActivity dateActivity = AppContextHolder.get().activity;
        int dateOrder = order;
        if (list == null) {
          list = new ArrayList<>();
        } else if (dateOrder != 0) {
          Collections.sort(list, new DateComparator(dateActivity, order));
        }
        sorted = list;
        break;
      case 3:
        BaseActivity sizeActivity = AppContextHolder.get().activity;
        int sizeOrder = order;
        if (list == null) {
          list = new ArrayList<>();
        } else if (sizeOrder != 0) {
          Collections.sort(list, new SizeComparator(sizeActivity, order));
        }
        sorted = list;
        break;
      default:
        break;
    }
    return sorted;
  }

}
