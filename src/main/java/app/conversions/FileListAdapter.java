/*
 * Adapter for the audio files of one folder, working on plain file paths or on content URIs
 * depending on StorageUtils.usesFilePaths(). A list of ten or more entries gets a single null
 * entry at index 9, bound as a black placeholder card that is shown only when shouldShowAds is
 * true. Other rows show name, length and size, with listeners on the image button and the card.
 * When checkable is set, they also show a checkbox kept in step with the shared SelectionStore.
 * showActionDialog offers convert, cut and join for one path through FragmentOptionsClickListener.
 */
package app.conversions;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import state.AppContextHolder;
import state.SelectionStore;
import app.filelist.FileListFragment;
import app.media.DefaultStorage;
import app.storage.FileInfoUtils;
import common.StorageUtils;
import grant.m4a.to.mp3.R;
import grant.m4a.to.mp3.revenue.AdMobInAppBillingActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class FileListAdapter extends RecyclerView.Adapter {
    /**
     * Entries are file paths or URI strings, and a null entry is the placeholder. The list object
     * is the caller's, so the caller sees the inserted null.
     */
    public ArrayList<String> paths;
    public FileListFragment fragment = null;
    /**
     * Set true by the constructor; when false, rows bind without a checkbox.
     */
    public boolean checkable;

    public static final class FileViewHolder extends RecyclerView.ViewHolder {
        public CardView card = null;
        public FloatingActionButton imageButton;
        public ImageView ringtoneImage;
        public ImageView secondaryImage;
        public TextView bestText;
        public TextView nameText;
        public TextView sizeText = null;
        public TextView lengthText = null;
        public CheckBox checkBox2 = null;

        public FileViewHolder(View view) {
            super(view);
            this.card = (CardView) view.findViewById(R.id.cv);
            this.imageButton = (FloatingActionButton) view.findViewById(R.id.file_image);
            this.ringtoneImage = (ImageView) view.findViewById(R.id.ringtone_image);
            this.secondaryImage = (ImageView) view.findViewById(R.id.ringtone_image_1);
            this.nameText = (TextView) view.findViewById(R.id.file_name);
            this.bestText = (TextView) view.findViewById(R.id.get_best_ringtone);
            this.sizeText = (TextView) view.findViewById(R.id.file_size);
            TextView textView = (TextView) view.findViewById(R.id.file_path);
            this.lengthText = (TextView) view.findViewById(R.id.file_length);
            this.checkBox2 = (CheckBox) view.findViewById(R.id.is_checked);
        }
    }

    public FileListAdapter(FileListFragment fragment, ArrayList<String> paths) {
        boolean hasPlaceholder;
        this.paths = paths;
        this.fragment = fragment;
        this.checkable = true;
        // Long lists get a promotion placeholder (null) at position 9, once
        if (paths.size() >= 10) {
            Iterator<String> iterator = this.paths.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    hasPlaceholder = false;
                    break;
                } else if (iterator.next() == null) {
                    hasPlaceholder = true;
                    break;
                }
            }
            if (hasPlaceholder) {
                return;
            }
            this.paths.add(9, null);
        }
    }

    /**
     * Replaces the list using the same placeholder rule as the constructor and leaves checkable as
     * it is; it does not notify RecyclerView itself.
     */
    public final void setPaths(ArrayList<String> paths) {
        boolean hasPlaceholder;
        this.paths = paths;
        // Exactly ten paths already qualify, and the insert at 9 pushes the tenth path to index
        // 10.
        if (paths.size() < 10) {
            return;
        }
        Iterator<String> iterator = this.paths.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                hasPlaceholder = false;
                break;
            } else if (iterator.next() == null) {
                hasPlaceholder = true;
                break;
            }
        }
        if (hasPlaceholder) {
            return;
        }
        this.paths.add(9, null);
    }

    /**
     * Case-insensitive scan of the shared selection, so "/A.mp3" counts as selected when "/a.mp3"
     * is stored. A null path or a null stored entry never matches.
     */
    public static boolean isSelected(String path) {
        ArrayList<String> selected = SelectionStore.getInstance().selectedPaths;
        for (int i = 0; i < selected.size(); i++) {
            String selectedPath = selected.get(i);
            if (path != null && selectedPath != null && path.equalsIgnoreCase(selectedPath)) {
                return true;
            }
        }
        return false;
    }

    public static void showActionDialog(FileListAdapter adapter, String path) {
        String[] actions = {AppContextHolder.getInstance().activity.getString(R.string.convert_1), AppContextHolder.getInstance().activity.getString(R.string.cut), AppContextHolder.getInstance().activity.getString(R.string.join)};
        // Each item passes the chosen index and this path to FragmentOptionsClickListener, and the
        // positive button carries the cancel label.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppContextHolder.getInstance().activity).setItems(actions, new FragmentOptionsClickListener(adapter, path)).setPositiveButton(R.string.cancel, new ActionMenuCancelListener());
        Dialog dialog = builder.create();
        // The dialog is only shown while the activity is not destroyed; otherwise it is built and
        // dropped.
        if (!AppContextHolder.getInstance().activity.isDestroyed()) {
            dialog.show();
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FileViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_file_list, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Binding branches first on storage mode, then on placeholder versus file.
        FileViewHolder fileViewHolder = (FileViewHolder) viewHolder;
        // Positions past the list (getItemCount adds three) fall through to an invisible card.
        if (i < this.paths.size()) {
            fileViewHolder.card.setVisibility(View.VISIBLE);
            // In file-path mode entries are plain paths. Otherwise they are content
            // URIs read through DocumentFile.
            if (StorageUtils.usesFilePaths()) {
                // Every child's visibility and the card colour are set in both placeholder and
                // file rows, because a recycled holder may have been bound as the other kind.
                if (this.paths.get(i) == null) {
                    fileViewHolder.ringtoneImage.setVisibility(View.VISIBLE);
                    fileViewHolder.secondaryImage.setVisibility(View.VISIBLE);
                    fileViewHolder.bestText.setVisibility(View.VISIBLE);
                    fileViewHolder.imageButton.setVisibility(View.GONE);
                    fileViewHolder.nameText.setVisibility(View.GONE);
                    fileViewHolder.lengthText.setVisibility(View.GONE);
                    fileViewHolder.sizeText.setVisibility(View.GONE);
                    fileViewHolder.checkBox2.setVisibility(View.GONE);
                    fileViewHolder.card.setCardBackgroundColor(ColorStateList.valueOf(Color.BLACK));
                    fileViewHolder.card.setOnClickListener(new RingtoneCardClickListener(this));
                    // When shouldShowAds is false, the placeholder card at index 9 is set GONE.
                    if (!AdMobInAppBillingActivity.shouldShowAds(AppContextHolder.getInstance().activity)) {
                        fileViewHolder.card.setVisibility(View.GONE);
                        return;
                    } else {
                        fileViewHolder.card.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                fileViewHolder.ringtoneImage.setVisibility(View.GONE);
                fileViewHolder.secondaryImage.setVisibility(View.GONE);
                fileViewHolder.bestText.setVisibility(View.GONE);
                fileViewHolder.imageButton.setVisibility(View.VISIBLE);
                fileViewHolder.nameText.setVisibility(View.VISIBLE);
                fileViewHolder.lengthText.setVisibility(View.VISIBLE);
                fileViewHolder.sizeText.setVisibility(View.VISIBLE);
                fileViewHolder.checkBox2.setVisibility(View.VISIBLE);
                fileViewHolder.card.setCardBackgroundColor(ColorStateList.valueOf(Color.WHITE));
                String str = this.paths.get(i);
                // The name is the text after the last slash, so "/sdcard/Music/a.m4a" gives
                // "a.m4a". A path with no slash is used whole, since -1 + 1 is 0.
                String substring = str.substring(str.lastIndexOf("/") + 1);
                fileViewHolder.nameText.setText("" + substring);
                fileViewHolder.nameText.setTextColor(Color.BLACK);
                fileViewHolder.lengthText.setText("" + FileInfoUtils.getLength(AppContextHolder.getInstance().activity, str));
                fileViewHolder.sizeText.setText("" + FileInfoUtils.getSize(str));
                // The image button and the card get path-based listeners here; the URI branch
                // below uses listeners that take both the name and the URI.
                fileViewHolder.imageButton.setOnClickListener(new PathClickListener(str));
                fileViewHolder.card.setOnClickListener(new DelayedActionListener(this, str));
                // The checkbox is hidden here and shown again only when checkable, so this flag
                // overrides the earlier VISIBLE.
                fileViewHolder.checkBox2.setVisibility(View.GONE);
                if (this.checkable) {
                    fileViewHolder.checkBox2.setVisibility(View.VISIBLE);
                    // Clearing the listener first stops setChecked from firing a recycled holder's
                    // old listener, which would change the selection of the previous row's path.
                    fileViewHolder.checkBox2.setOnCheckedChangeListener(null);
                    fileViewHolder.checkBox2.setChecked(isSelected(str));
                    fileViewHolder.checkBox2.setOnCheckedChangeListener(new CheckedSelectionListener(this, str));
                    return;
                }
                return;
            } else if (this.paths.get(i) == null) {
                fileViewHolder.ringtoneImage.setVisibility(View.VISIBLE);
                fileViewHolder.secondaryImage.setVisibility(View.VISIBLE);
                fileViewHolder.bestText.setVisibility(View.VISIBLE);
                fileViewHolder.imageButton.setVisibility(View.GONE);
                fileViewHolder.nameText.setVisibility(View.GONE);
                fileViewHolder.lengthText.setVisibility(View.GONE);
                fileViewHolder.sizeText.setVisibility(View.GONE);
                fileViewHolder.checkBox2.setVisibility(View.GONE);
                fileViewHolder.card.setCardBackgroundColor(ColorStateList.valueOf(Color.BLACK));
                // Same placeholder layout as the file-path branch, with a different click action.
                fileViewHolder.card.setOnClickListener(new OpenClickListener(this));
                // The same shouldShowAds rule decides whether the URI-mode placeholder is shown.
                if (!AdMobInAppBillingActivity.shouldShowAds(AppContextHolder.getInstance().activity)) {
                    fileViewHolder.card.setVisibility(View.GONE);
                    return;
                } else {
                    fileViewHolder.card.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                fileViewHolder.ringtoneImage.setVisibility(View.GONE);
                fileViewHolder.secondaryImage.setVisibility(View.GONE);
                fileViewHolder.bestText.setVisibility(View.GONE);
                fileViewHolder.imageButton.setVisibility(View.VISIBLE);
                fileViewHolder.nameText.setVisibility(View.VISIBLE);
                fileViewHolder.lengthText.setVisibility(View.VISIBLE);
                fileViewHolder.sizeText.setVisibility(View.VISIBLE);
                fileViewHolder.checkBox2.setVisibility(View.VISIBLE);
                fileViewHolder.card.setCardBackgroundColor(ColorStateList.valueOf(Color.WHITE));
                // The entry is parsed as a content URI and read through DocumentFile for its name
                // and size, and through DefaultStorage with the fragment's activity for its
                // length.
                Uri parse = Uri.parse(this.paths.get(i));
                DocumentFile fromSingleUri = DocumentFile.fromSingleUri(AppContextHolder.getInstance().activity, parse);
                String uri = parse.toString();
                String name = fromSingleUri.getName();
                fileViewHolder.nameText.setText("" + name);
                // DocumentFile can return a null name, which the concatenation above would print
                // as "null", so the text is reset to empty.
                if (name == null) {
                    fileViewHolder.nameText.setText("");
                }
                fileViewHolder.nameText.setTextColor(Color.BLACK);
                fileViewHolder.lengthText.setText("" + DefaultStorage.getLength(this.fragment.getActivity(), parse));
                fileViewHolder.sizeText.setText("" + DefaultStorage.getSize(fromSingleUri));
                fileViewHolder.imageButton.setOnClickListener(new PlayPathClickListener(name, uri));
                fileViewHolder.card.setOnClickListener(new OpenPathClickListener(this, name, uri));
                fileViewHolder.checkBox2.setVisibility(View.GONE);
                if (this.checkable) {
                    fileViewHolder.checkBox2.setVisibility(View.VISIBLE);
                    fileViewHolder.checkBox2.setOnCheckedChangeListener(null);
                    // Selection for URI rows is keyed by the URI string, not by the display name.
                    fileViewHolder.checkBox2.setChecked(isSelected(uri));
                    fileViewHolder.checkBox2.setOnCheckedChangeListener(new NullSafeCheckListener(this, uri));
                    return;
                }
                return;
            }
        }
        fileViewHolder.card.setVisibility(View.INVISIBLE);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // Three extra positions bind as invisible cards after the last entry.
        return this.paths.size() + 3;
    }
}
