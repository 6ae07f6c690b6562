/*
 * Lists the folders found by a scan, using the paths, folder map and names held in SelectionStore.
 * reloadDirectories rebuilds the list, and refreshAdapter updates an adapter that is showing one
 * folder's files. Both read SelectionStore.allPaths and drop null or empty entries. When a scan
 * already has paths, onCreateView requests access, and DirectoryReadyListener reloads the list
 * once access succeeds. Each reload ends by asking the host activity to update its selection UI.
 */
package app.filelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.AdHelper;
import app.conversions.DirectoryListAdapter;
import app.conversions.FolderFilesAdapter;
import grant.m4a.to.mp3.R;
import state.AppContextHolder;
import state.SelectionStore;

import java.util.ArrayList;

public class DirectoryFragment extends Fragment {
    public View rootView;
    public TextView emptyView = null;
    public RecyclerView directoryList = null;
    public String currentDirectory = "";


    public final void reloadDirectories() {

        // Null and empty paths are dropped, so an empty store or one with only blank paths counts
        // as empty.
        ArrayList files = new ArrayList();
        for (String path : SelectionStore.getInstance().allPaths) {
            if (path != null && !path.isEmpty()) {
                files.add(path);
            }
        }
        // Without an activity or a list the adapter is not replaced, but the empty view and the
        // host update below still run.
        if (AppContextHolder.getInstance().activity != null) {
            if (directoryList != null) {
                directoryList.setLayoutManager(new LinearLayoutManager(AppContextHolder.getInstance().activity));
                directoryList.setHasFixedSize(true);
                DirectoryListAdapter mediaAdapter = new DirectoryListAdapter(this, files, SelectionStore.getInstance().folders, SelectionStore.getInstance().directoryNames);
                directoryList.setAdapter(mediaAdapter);
            }
        }

        if (emptyView != null) {
            if (files.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

        }

        notifyHost();
    }

    public final void notifyHost() {
        if (AppContextHolder.getInstance().activity != null) {
            AppContextHolder.getInstance().activity.updateSelectionUi();
        }
    }


    /**
     * Only a FolderFilesAdapter gets its items replaced. Any other adapter is merely told to redraw.
     */
    public final void refreshAdapter() {


        // The current adapter is told to redraw first. The FolderFilesAdapter branch then replaces
        // its files and notifies it a second time.
        if (directoryList != null) {
            if (directoryList.getAdapter() != null)
                directoryList.getAdapter().notifyDataSetChanged();
            if (directoryList.getAdapter() != null) {
                if (directoryList.getAdapter() instanceof FolderFilesAdapter) {
                    ArrayList files = new ArrayList();
                    for (String path : SelectionStore.getInstance().allPaths) {
                        if (path != null && !path.isEmpty()) {
                            files.add(path);
                        }
                    }
                    FolderFilesAdapter mediaAdapter = (FolderFilesAdapter) directoryList.getAdapter();
                    // All files are shown unless a specific folder is selected
                    ArrayList list2 = files;
                    // The all_files string is compared ignoring case. Any other currentDirectory
                    // is looked up in the folders map, and an unknown folder yields null.
                    if (!currentDirectory.equalsIgnoreCase(AppContextHolder.getInstance().activity.getString(R.string.all_files)))
                        list2 = SelectionStore.getInstance().folders.get(currentDirectory);

                    // A null lookup gives the adapter an empty list rather than null.
                    if (list2 != null) {
                        mediaAdapter.files = list2;
                    } else {
                        mediaAdapter.files = new ArrayList();
                    }
                    mediaAdapter.notifyDataSetChanged();
                }
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_directory, container, false);
        directoryList = rootView.findViewById(R.id.rv);

        emptyView = (TextView) rootView.findViewById(R.id.no_media);

        // Access is requested only when a scan already found paths. The list is then filled from
        // the callback.
        if (SelectionStore.getInstance().allPaths.size() != 0) {
            AdHelper.requestAccess(AppContextHolder.getInstance().activity, new DirectoryReadyListener(this));
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
