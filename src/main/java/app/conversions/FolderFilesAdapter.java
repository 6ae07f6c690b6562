/*
 * Lists the files of a folder as cards for DirectoryFragment, with three blank rows after the last
 * file. Each row shows the name, length and size from the file system or from a content URI,
 * depending on StorageUtils.usesFilePaths. Tapping the icon plays the file, tapping the card opens
 * the action menu, and an optional checkbox reads and writes the shared SelectionStore through
 * FileCheckListener. Because rows are recycled, the checkbox listener is removed before the
 * checkbox state is set from the store, and added back after.
 */
package app.conversions;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import app.filelist.DirectoryFragment;
import app.media.DefaultStorage;

import app.storage.FileInfoUtils;
import common.StorageUtils;

import grant.m4a.to.mp3.R;

import java.util.ArrayList;

import state.AppContextHolder;
import state.SelectionStore;

public final class FolderFilesAdapter extends RecyclerView.Adapter {

    /**
     * Gives the listeners access to the fragment, so they can start activities and notify its
     * host.
     */
    public DirectoryFragment fragment = null;
    /**
     * A null list passed to the constructor keeps this empty default.
     */
    public ArrayList<String> files = new ArrayList<>();
    /**
     * When false, rows keep their checkbox hidden; the constructor always sets it to true.
     */
    public boolean selectable = true;

    public FolderFilesAdapter(DirectoryFragment folderPicker, ArrayList<String> directoryPath) {
        if (directoryPath != null) {
            files = directoryPath;
        }
        this.fragment = folderPicker;
        this.selectable = true;
    }

    @Override
    public final int getItemCount() {
        // A null list yields a single row.
        if (files == null)
            return 1;
        // Three extra rows past the files are bound as invisible cards; for example, 5 files give
        // 8 rows.
        return files.size() + 3;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder view, int adapterPosition) {
        FolderFilesAdapter.FileListViewHolder holder = (FileListViewHolder) view;
        if (adapterPosition < files.size()) {

            holder.card.setVisibility(View.VISIBLE);
            final String path = files.get(adapterPosition);
            if (StorageUtils.usesFilePaths()) {
                String filePath = files.get(adapterPosition);
                // The name is the text after the last slash, so /storage/Music/song.m4a gives
                // song.m4a. A path with no slash is shown whole, because lastIndexOf returns -1
                // and the substring starts at 0.
                String name = filePath.substring(filePath.lastIndexOf("/") + 1);
                holder.nameView.setText("" + name);
                holder.nameView.setTextColor(Color.BLACK);
                holder.lengthView.setText("" + FileInfoUtils.getLength(AppContextHolder.getInstance().activity, filePath));
                holder.sizeView.setText("" + FileInfoUtils.getSize(filePath));
            } else {
                Uri uri = Uri.parse(files.get(adapterPosition));
                // URI mode takes the name from the DocumentFile and the length from
                // DefaultStorage, using the fragment's activity.
                DocumentFile file = DocumentFile.fromSingleUri(AppContextHolder.getInstance().activity, uri);
                String name = file.getName();
                holder.nameView.setText("" + name);
                holder.nameView.setTextColor(Color.BLACK);
                holder.lengthView.setText("" + DefaultStorage.getLength(this.fragment.getActivity(), uri));
                holder.sizeView.setText("" + DefaultStorage.getSize(file));
            }
            holder.icon.setOnClickListener(new FolderPlayClickListener(path));
            holder.card.setOnClickListener(new FileOptionsClickListener(this, path));
            // The checkbox is hidden first, so a recycled row never keeps a visible checkbox when
            // selectable is false.
            holder.checkBox.setVisibility(View.GONE);
            if (selectable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // Detaching the listener before setChecked stops the listener from the row's
                // earlier binding from firing, which would otherwise change the store for the old
                // path when the recycled checkbox takes this row's state.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(isChecked(path));
                holder.checkBox.setOnCheckedChangeListener(new FileCheckListener(this, path));
            }
        } else {
            // Rows past the files keep their space but show nothing.
            holder.card.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_file_list, parent, false);
        return new FileListViewHolder(v);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Matching ignores case, so a stored /a/Song.m4a checks the row for /a/song.m4a, while
     * FileCheckListener adds and removes by exact match.
     */
    private boolean isChecked(String path) {
        ArrayList<String> paths = SelectionStore.getInstance().selectedPaths;
        for (int i = 0; i < paths.size(); i++) {
            if (path.equalsIgnoreCase(paths.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the item_file_list views once per inflated row, so binding only sets text, listeners
     * and checkbox state.
     */
    public static final class FileListViewHolder extends RecyclerView.ViewHolder {
        public CardView card = null;
        public ImageView icon = null;
        public TextView nameView = null;
        public TextView sizeView = null;
        public TextView lengthView = null;
        public CheckBox checkBox = null;

        public FileListViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.cv);

            icon = view.findViewById(R.id.file_image);
            nameView = view.findViewById(R.id.file_name);
            sizeView = view.findViewById(R.id.file_size);
            TextView pathView = view.findViewById(R.id.file_path);
            lengthView = view.findViewById(R.id.file_length);
            checkBox = view.findViewById(R.id.is_checked);
        }
    }
}
