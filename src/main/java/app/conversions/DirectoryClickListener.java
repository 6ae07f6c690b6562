/*
 * Opens one directory from the directory list. After the tapped card has been hidden briefly, it
 * points the page at that directory's files and swaps the page's list to a FolderFilesAdapter over
 * them. It then shows the toolbar with the directory name and a back handler. It reaches the page
 * through the adapter that created it and uses the file list handed over when the row was bound.
 */
package app.conversions;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;


import state.AppContextHolder;
import app.filelist.DirectoryFragment;
import grant.m4a.to.mp3.R;

import java.util.ArrayList;

public final class DirectoryClickListener implements View.OnClickListener {
    public final ArrayList files;
    public final DirectoryListAdapter adapter;
    public final String path;

    public DirectoryClickListener(DirectoryListAdapter directoryListAdapter, String str, ArrayList arrayList) {
        this.adapter = directoryListAdapter;
        this.path = str;
        this.files = arrayList;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The card stays hidden while the 50 ms delay runs, and the Runnable makes it visible
        // again before doing the work.
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                view.setVisibility(View.VISIBLE);
                DirectoryClickListener directoryClickListener = DirectoryClickListener.this;
                DirectoryFragment page = directoryClickListener.adapter.page;
                String str = directoryClickListener.path;
                ArrayList arrayList = directoryClickListener.files;
                page.currentDirectory = str;
                page.directoryList.setLayoutManager(new LinearLayoutManager(AppContextHolder.getInstance().activity));
                page.directoryList.setHasFixedSize(true);
                page.directoryList.setAdapter(new FolderFilesAdapter(page, arrayList));
                page.rootView.findViewById(R.id.toolbar_holder).setVisibility(View.VISIBLE);
                ((TextView) page.rootView.findViewById(R.id.directory_name)).setText(str);
                // Back is wired to the app.filelist class with the same simple name, which takes
                // the page; the full name keeps it apart from this class.
                page.rootView.findViewById(R.id.back).setOnClickListener(new app.filelist.DirectoryClickListener(page));
                page.notifyHost();
            }
        }, 50L);
    }
}
