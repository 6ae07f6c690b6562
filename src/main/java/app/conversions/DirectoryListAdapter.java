/*
 * Adapter for the directory overview, where each row shows a directory name, the number of files
 * it holds and a checkbox that selects or clears every file in it. A row named like the localized
 * "all files" string counts and selects the complete file list; any other name is looked up in the
 * folder map. Tapping a card hands the row's files to DirectoryClickListener, and the checkbox
 * hands them to SelectDirectoryListener, which edits the shared SelectionStore.
 */
package app.conversions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import state.AppContextHolder;
import state.SelectionStore;
import app.filelist.DirectoryFragment;
import grant.m4a.to.mp3.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class DirectoryListAdapter extends RecyclerView.Adapter {
    public DirectoryFragment page = null;
    public ArrayList<String> allFiles = new ArrayList<>();
    /**
     * Maps a directory name to its file paths. A name with no entry gives a null list, which the
     * binder shows as a bare items label and treats as fully selected.
     */
    public HashMap<String, ArrayList<String>> folders = new HashMap<>();
    /**
     * Row order and row count come from this list, and each name is either looked up in folders or
     * stands for allFiles.
     */
    public ArrayList<String> directories;

    public static final class DirectoryViewHolder extends RecyclerView.ViewHolder {
        public CardView card = null;
        public TextView nameText = null;
        public TextView countText = null;
        public CheckBox checkBox = null;

        public DirectoryViewHolder(View view) {
            super(view);
            this.card = (CardView) view.findViewById(R.id.cv);
            ImageView imageView = (ImageView) view.findViewById(R.id.file_image);
            this.nameText = (TextView) view.findViewById(R.id.directory_name);
            this.countText = (TextView) view.findViewById(R.id.directory_image_count);
            this.checkBox = (CheckBox) view.findViewById(R.id.is_checked);
        }
    }

    public DirectoryListAdapter(DirectoryFragment directoryFragment, ArrayList<String> arrayList, HashMap<String, ArrayList<String>> hashMap, ArrayList<String> arrayList2) {
        this.folders = hashMap;
        this.directories = arrayList2;
        this.page = directoryFragment;
        this.allFiles = arrayList;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DirectoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_directory, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        boolean z;
        DirectoryViewHolder directoryViewHolder = (DirectoryViewHolder) viewHolder;
        if (i < this.directories.size()) {
            directoryViewHolder.card.setVisibility(View.VISIBLE);
            String str = String.valueOf(this.directories.get(i));
            // The match ignores case, so a folder whose name equals the all-files label in any
            // case also shows the complete list.
            ArrayList all = str.equalsIgnoreCase(AppContextHolder.getInstance().activity.getString(R.string.all_files)) ? this.allFiles : this.folders.get(str);
            // For example, 4 files give "4 items", while a null list leaves the count empty and
            // the label reads " items".
            String str2 = all != null ? "" + all.size() : "";
            directoryViewHolder.nameText.setText("" + str);
            directoryViewHolder.countText.setText(str2 + " " + AppContextHolder.getInstance().activity.getString(R.string.items));
            // An empty name is shown as "0" instead of blank text.
            if (str.isEmpty()) {
                directoryViewHolder.nameText.setText("0");
            }
            directoryViewHolder.card.setOnClickListener(new DirectoryClickListener(this, str, all));
            directoryViewHolder.checkBox.setVisibility(View.VISIBLE);
            // The old listener is removed first because a recycled holder still carries the
            // previous row's listener, and setChecked would fire it, adding or removing that row's
            // files.
            directoryViewHolder.checkBox.setOnCheckedChangeListener(null);
            CheckBox checkBox = directoryViewHolder.checkBox;
            // Checked only when every file of the directory is selected
            z = true;
            // Null entries are skipped, and a null or empty list leaves the box checked. For
            // example, with 3 files of which 2 are selected, the loop stops at the unselected one
            // and the box is unchecked.
            if (all != null) {
                Iterator it = all.iterator();
                while (it.hasNext()) {
                    String str3 = (String) it.next();
                    if (str3 != null && !SelectionStore.getInstance().selectedPaths.contains(str3)) {
                        z = false;
                        break;
                    }
                }
            }
            checkBox.setChecked(z);
            directoryViewHolder.checkBox.setOnCheckedChangeListener(new SelectDirectoryListener(this, all));
            return;
        }
        directoryViewHolder.card.setVisibility(View.INVISIBLE);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // Three positions past the directories bind as invisible cards.
        return this.directories.size() + 3;
    }
}
