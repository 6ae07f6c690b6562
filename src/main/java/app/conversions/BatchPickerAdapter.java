/*
 * Shows the files picked for a batch conversion as cards in a RecyclerView, with one row per entry
 * in the files list plus one trailing blank row. Each bound row reads its name, its length or
 * date, and its size either from the file system or from a content URI, depending on
 * StorageUtils.usesFilePaths. The play and delete buttons get listeners that carry this adapter
 * and the row's path or index, so they can later reach the owning BatchPickerActivity and the
 * attached RecyclerView. The recycler field is set only once the adapter is attached, and the
 * removal confirmation scrolls through it.
 */
package app.conversions;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.media.DefaultStorage;

import app.paths.PathUtils;

import app.storage.FileInfoUtils;
import common.StorageUtils;

import grant.m4a.to.mp3.BatchPickerActivity;
import grant.m4a.to.mp3.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public final class BatchPickerAdapter extends RecyclerView.Adapter {

    /**
     * The constructor stores the caller's list itself, not a copy, so the caller and this adapter
     * see the same entries.
     */
    public ArrayList<String> files = new ArrayList<>();
    public BatchPickerActivity activity = null;
    /**
     * Set in onAttachedToRecyclerView and null until then; BatchRemoveConfirmListener reads its
     * layout manager to scroll.
     */
    public RecyclerView recycler;

    public BatchPickerAdapter(BatchPickerActivity batchPickerActivity, ArrayList<String> directoryPath) {
        files = directoryPath;
        this.activity = batchPickerActivity;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recycler = recyclerView;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        BatchPickerAdapter.BatchViewHolder holder = (BatchViewHolder) viewHolder;
        // Positions past the last file, which come from the extra row in getItemCount, keep the
        // card invisible so the row takes space without content.
        if (i < files.size()) {
            holder.card.setVisibility(View.VISIBLE);
            final String path = files.get(i);
            if (StorageUtils.usesFilePaths()) {
                String name = PathUtils.getFileName(path);
                holder.nameView.setText("" + name);
                holder.lengthView.setText("" + FileInfoUtils.getLength(this.activity, path));
                String size;
                // A missing file shows an empty size rather than zero.
                if (new File(path).exists()) {
                    DecimalFormat format = new DecimalFormat();
                    format.setMaximumFractionDigits(2);
                    // The byte count is divided as whole numbers before it becomes a double, so
                    // 1,536,000 bytes gives 1500 KB; that is at least 1024, so it shows as 1.46MB.
                    // Any fraction of a kilobyte is dropped.
                    double kilobytes = new File(path).length() / 1024L;
                    if (kilobytes >= 1024.0) {
                        size = format.format(kilobytes / 1024.0) + "MB";
                    } else {
                        size = format.format(kilobytes) + "KB";
                    }
                } else {
                    size = "";
                }
                holder.sizeView.setText(size + "");
            } else {
                Uri uri = Uri.parse(path);
                // In URI mode the length column shows the document's last-modified date, formatted
                // by DefaultStorage, instead of a duration.
                DocumentFile file = DocumentFile.fromSingleUri(activity, uri);
                String name = file.getName();
                holder.nameView.setText("" + name);
                holder.lengthView.setText("" + DefaultStorage.formatDate(this.activity, file.lastModified()));
                holder.sizeView.setText("" + DefaultStorage.getSize(file));
            }
            // The delete listener keeps the bound index, and that index is read again when its
            // delayed prompt runs.
            holder.playButton.setOnClickListener(new PlayClickListener(this,path));
            holder.deleteButton.setOnClickListener(new BatchRemoveClickListener(this, i));
        } else {
            holder.card.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflateWithGroup = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_file_picker, viewGroup, false);
        return new BatchPickerAdapter.BatchViewHolder(inflateWithGroup);
    }

    @Override
    public final int getItemCount() {
        // One more than the file count, for the blank trailing row handled in onBindViewHolder;
        // for example, 4 files give 5 rows.
        return files.size() + 1;
    }

    /**
     * Looks up the item_file_picker views once per inflated row, so binding only sets text and
     * listeners.
     */
    public static final class BatchViewHolder extends RecyclerView.ViewHolder {
        public CardView card = null;
        public TextView nameView = null;
        public TextView sizeView = null;
        public TextView lengthView = null;
        public FloatingActionButton deleteButton;
        public FloatingActionButton playButton;

        public BatchViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.cv);
            ImageView imageView = view.findViewById(R.id.file_image);
            nameView = view.findViewById(R.id.file_name);
            sizeView = view.findViewById(R.id.file_size);
            TextView textView = view.findViewById(R.id.file_path);
            lengthView = view.findViewById(R.id.file_length);
            deleteButton = view.findViewById(R.id.delete);
            playButton = view.findViewById(R.id.play);
        }
    }
}
