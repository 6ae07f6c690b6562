/*
 * Adapter for the queue of pending conversion requests, where each row shows a number starting at
 * 1 and the source file name, plus a delete button and an info button. Both buttons capture the
 * row position, which RemoveRequestClickListener and FileInfoClickListener check against records
 * again before use. The attached RecyclerView is kept so that removal can scroll the list.
 */
package app.conversions;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.conversion.ConversionRequest;
import state.AppContextHolder;
import app.filelist.ConversionsFragment;
import app.paths.PathUtils;
import common.StorageUtils;
import grant.m4a.to.mp3.R;

import java.util.ArrayList;

public final class RequestListAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the host fragment and the row listeners, which index into it by the captured
     * position.
     */
    public ArrayList<ConversionRequest> records;
    public ConversionsFragment host = null;
    /**
     * Null until onAttachedToRecyclerView runs; RemoveRequestConfirmListener reads it to scroll.
     */
    public RecyclerView recyclerView;

    public static final class RequestViewHolder extends RecyclerView.ViewHolder {
        public CardView card = null;
        public TextView nameText = null;
        public FloatingActionButton deleteButton;
        public FloatingActionButton infoButton;

        public RequestViewHolder(View view) {
            super(view);
            this.card = (CardView) view.findViewById(R.id.cv);
            this.nameText = (TextView) view.findViewById(R.id.file_name);
            this.deleteButton = (FloatingActionButton) view.findViewById(R.id.delete);
            this.infoButton = (FloatingActionButton) view.findViewById(R.id.info);
        }
    }

    public RequestListAdapter(ConversionsFragment conversionsFragment, ArrayList<ConversionRequest> arrayList) {
        this.records = arrayList;
        this.host = conversionsFragment;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new RequestViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_request_list, viewGroup, false));
    }

    /**
     * The lint check on using the bound position in listeners is suppressed; the listeners compare
     * that position with the current records size instead.
     */
    @SuppressLint({"RecyclerView"})
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        RequestViewHolder requestViewHolder = (RequestViewHolder) viewHolder;
        if (i < this.records.size()) {
            requestViewHolder.card.setVisibility(View.VISIBLE);
            requestViewHolder.card.setCardBackgroundColor(ColorStateList.valueOf(Color.WHITE));
            // In file-path mode srcFilePaths is a plain path. Otherwise it is a content URI read
            // through DocumentFile, and a null name shows as the text "null".
            if (StorageUtils.usesFilePaths()) {
                String fileName = PathUtils.getFileName(this.records.get(i).srcFilePaths);
                // Numbering starts at 1, so index 0 shows as "1." followed by two spaces and the
                // name.
                requestViewHolder.nameText.setText((i + 1) + ".  " + fileName);
            } else {
                String str = this.records.get(i).srcFilePaths;
                DocumentFile fromSingleUri = DocumentFile.fromSingleUri(AppContextHolder.getInstance().activity, Uri.parse(str));
                requestViewHolder.nameText.setText((i + 1) + ".  " + fromSingleUri.getName());
            }
            // Each bind sets a new pair of listeners, replacing the recycled holder's listeners
            // and their old position.
            requestViewHolder.deleteButton.setOnClickListener(new RemoveRequestClickListener(this, i));
            requestViewHolder.infoButton.setOnClickListener(new FileInfoClickListener(this, i));
            return;
        }
        requestViewHolder.card.setVisibility(View.INVISIBLE);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // One extra position binds as an invisible card after the last request.
        return this.records.size() + 1;
    }
}
