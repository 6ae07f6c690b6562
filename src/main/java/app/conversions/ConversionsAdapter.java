/*
 * Shows the converted files as cards in a RecyclerView and handles renaming; playing, sharing and
 * deleting go through the click listeners it attaches to each row. Each bound row gets new
 * listeners that capture its ConversionItem and position. Rename and delete change item.path or
 * the items list, save the change through PrefsHelper, and then call the host fragment's
 * mediaAdapter.notifyDataSetChanged. StorageUtils.usesFilePaths decides whether item.path is read
 * as a file-system path or as a content URI string, both when binding and when renaming. One row
 * past the last item is bound as an invisible card.
 */
package app.conversions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.filelist.ConversionsFragment;
import app.media.DefaultStorage;
import model.ConversionItem;
import app.paths.PathUtils;
import common.MessageHelper;
import common.StorageUtils;
import grant.m4a.to.mp3.R;
import state.AppContextHolder;
import prefs.PrefsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The adapter is declared with the raw RecyclerView.Adapter type, so onBindViewHolder casts each
 * holder to ConversionViewHolder; this works because onCreateViewHolder creates only that type.
 */
public final class ConversionsAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this default with the caller's list itself, so removals made by
     * DeleteConfirmListener act on that same list.
     */
    public List<ConversionItem> items = new ArrayList<>();
    /**
     * The font is loaded once in the constructor and set on the size and length views at every
     * bind.
     */
    public Typeface typeface = null;
    /**
     * Saves item changes: renames call updateItem and deletes call removeItem.
     */
    public PrefsHelper prefs = null;

    /**
     * The host fragment's mediaAdapter is notified after a rename or delete changes the data.
     */
    public ConversionsFragment host;

    public ConversionsAdapter(ConversionsFragment host, ArrayList items) {

        // The font is read from the app assets once here, not once per row.
        this.typeface = Typeface.createFromAsset(
                AppContextHolder.get().activity.getAssets(), "fonts/font.ttf");

        this.items = items;
        this.host = host;
        this.prefs = new PrefsHelper(AppContextHolder.get().activity);
    }

    /**
     * Looks up the card and the views a row fills once per holder, so each bind only sets their
     * contents.
     */
    public static final class ConversionViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView playButton, deleteButton, renameButton, shareButton;

        public TextView nameView = null;
        public TextView pathView = null;
        public TextView sizeView = null;
        public TextView lengthView = null;

        public ConversionViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cv);

            ImageView image = (ImageView) itemView.findViewById(R.id.file_image);
            this.nameView = (TextView) itemView.findViewById(R.id.file_name);
            this.sizeView = (TextView) itemView.findViewById(R.id.file_size);
            this.lengthView = (TextView) itemView.findViewById(R.id.file_length);
            this.pathView = (TextView) itemView.findViewById(R.id.file_path);

            this.playButton = (ImageView) itemView.findViewById(R.id.play);
            this.deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            this.shareButton = (ImageView) itemView.findViewById(R.id.share);
            this.renameButton = (ImageView) itemView.findViewById(R.id.rename);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to its parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_conversions, parent, false);
        return new ConversionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh0, final int position) {

        ConversionViewHolder vh = (ConversionViewHolder) vh0;

        // The typeface is applied at every bind because holders are reused from row to row.
        vh.sizeView.setTypeface(typeface);
        vh.lengthView.setTypeface(typeface);

        // Positions from items.size() upward come from the extra count in getItemCount; they only
        // get an invisible card.
        if (position < items.size()) {

            vh.cardView.setVisibility(View.VISIBLE);

            final ConversionItem item = items.get(position);

            // In file-path mode the name and size come from the file system. Otherwise path holds
            // a content URI string that is read through DocumentFile.
            if (StorageUtils.usesFilePaths()) {

                String path = items.get(position).path;


                vh.nameView.setText(PathUtils.getFileName(path));
                vh.pathView.setText(path);

                DecimalFormat format = new DecimalFormat();
                format.setMaximumFractionDigits(2);
                // Integer division by 1024 rounds down to whole kilobytes before the value becomes
                // a double. For example, 1,572,864 bytes gives 1536.0, which is at least 1024 and
                // shows as 1.5MB, while 1,500 bytes gives 1 and shows as 1KB.
                double sizeKb = new File(path).length() / 1024L;
                String size;
                if (sizeKb >= 1024.0) {
                    size = format.format(sizeKb / 1024.0) + "MB";
                } else {
                    size = format.format(sizeKb) + "KB";
                }
                vh.sizeView.setText(size);


            } else {

                Uri uri = Uri.parse(items.get(position).path);

                // In URI mode the length view shows the document's last-modified date, and the
                // path line is hidden.
                DocumentFile df = DocumentFile.fromSingleUri(AppContextHolder.get().activity, uri);

                vh.nameView.setText(df.getName());
                vh.lengthView.setText("" + DefaultStorage.formatDate(AppContextHolder.get().activity, df.lastModified()));
                vh.sizeView.setText(DefaultStorage.formatSize(df));
                vh.pathView.setVisibility(View.GONE);
                vh.pathView.setVisibility(View.GONE);
            }

            // Each bind sets new listeners that capture this row's item and position, replacing
            // the listeners left from the holder's previous row.
            vh.playButton.setOnClickListener(new ItemClickListener(item));
            vh.shareButton.setOnClickListener(new ShareClickListener(item));
            // This position is the index that DeleteConfirmListener later removes from items.
            vh.deleteButton.setOnClickListener(new DeleteClickListener(this, item, position));
            vh.renameButton.setOnClickListener(new RenameClickListener(this, item, position));

        } else {
            vh.cardView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Renames a content-URI item. It reads the current display name through DocumentFile and
     * offers the name without its last extension for editing. On confirm, it asks
     * DocumentsContract to rename the document to the typed name plus the old extension.
     */
    public void renameFile(final ConversionItem item) {

        Context context = AppContextHolder.get().activity;

        Uri uri = Uri.parse(item.path);

        final DocumentFile df = DocumentFile.fromSingleUri(context, uri);

        final String currentName = df.getName();

        // Without a display name there is no extension to keep, so the rename stops here with the
        // failure toast.
        if (currentName == null) {
            Toast.makeText(AppContextHolder.get().activity, AppContextHolder.get().activity.getString(R.string.prompt_file_rename_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        String ext = PathUtils.getExtension(currentName);

        // A leading dot is forced so the extension can be appended directly: mp3 becomes .mp3, and
        // .mp3 stays as it is.
        if (!ext.startsWith(".")) {
            ext = "." + ext;
        }

        final String dotExt = ext;

        String name = currentName;

        // Only the text after the last dot is removed, so live.take2.m4a is offered as live.take2.
        if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf("."));
        }

        LinearLayout layout = new LinearLayout(AppContextHolder.get().activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextInputEditText input = new TextInputEditText(AppContextHolder.get().activity);

        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixel values.
        boxParams.setMargins(40, 20, 40, 0);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(50, 10, 40, 10);

        if (name != null) {
            input.setText(name);
        }
        TextInputLayout inputLayout = new TextInputLayout(AppContextHolder.get().activity);
        inputLayout.addView(input, inputParams);
        inputLayout.setHint(AppContextHolder.get().activity.getString(R.string.name));

        inputLayout.setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor("#CDCDCD")));

        inputLayout.setBoxBackgroundColor(ContextCompat.getColor(AppContextHolder.get().activity, android.R.color.white));

        inputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);

        layout.addView(inputLayout, boxParams);


        // No dialog is built if the activity is null or already destroyed.
        if (AppContextHolder.get().activity == null) return;

        if (AppContextHolder.get().activity.isDestroyed()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(AppContextHolder.get().activity);


        // The dialog is not cancelable, so it closes only through its two buttons.
        builder.setTitle(AppContextHolder.get().activity.getString(R.string.rename_file))
                .setCancelable(false)
                .setView(layout)
                .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String fname = input.getText().toString();
                        // The button press has already closed the dialog. An empty name therefore
                        // opens a fresh dialog through a new renameFile call, which reloads the
                        // current name, and shows a prompt. A name the pattern rejects is handled
                        // the same way.
                        if (fname.isEmpty()) {
                            renameFile(item);
                            MessageHelper.show(AppContextHolder.get().activity,
                                    AppContextHolder.get().activity.getString(R.string.prompt_enter_name)

                            );
                            return;
                        }

                        // The whole name must consist of word characters, whitespace and the
                        // punctuation quoted between \Q and \E.
                        String regex = "^[\\w\\s\\Q!\"#$%&'()*+,-.\\/:;<=>?@[]" +
                                "^_`{|}~\\E]+$";

                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(fname);

                        if (!matcher.matches()) {
                            renameFile(item);
                            MessageHelper.show(AppContextHolder.get().activity,
                                    AppContextHolder.get().activity.getString(R.string.prompt_enter_valid_name)
                            );
                            return;
                        }

                        Uri renamedUri = null;

                        try {

                            // renameDocument exists from API 21; below that renamedUri stays null and
                            // the failure toast is shown.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // The typed name is trimmed before the extension is added. The URI
                                // returned by the provider replaces item.path, and updateItem is
                                // then called with the renamed item.
                                renamedUri = DocumentsContract.renameDocument(AppContextHolder.get().activity.getContentResolver(),
                                        df.getUri(), fname.trim() + dotExt);
                            }

                            if (renamedUri != null) {
                                item.path = renamedUri.toString();
                                host.mediaAdapter.notifyDataSetChanged();
                                prefs.updateItem(item);
                                Toast.makeText(AppContextHolder.get().activity,
                                        AppContextHolder.get().activity.getString(R.string.prompt_file_renamed),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(AppContextHolder.get().activity,
                                        AppContextHolder.get().activity.getString(R.string.prompt_file_rename_fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (FileNotFoundException e) {
                            // A document that can no longer be found ends with the same failure
                            // toast as a null result.
                            e.printStackTrace();

                            Toast.makeText(AppContextHolder.get().activity,
                                    AppContextHolder.get().activity.getString(R.string.prompt_file_rename_fail),
                                    Toast.LENGTH_SHORT).show();

                        }


                    }


                })
                .setNegativeButton(R.string.cancel, new RenameCancelListener()
                );

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Renames a file-path item. It offers the file name without its last extension and, on
     * confirm, uses File.renameTo to rename the file within its own folder, keeping the extension.
     */
    public void renameFileInPlace(final ConversionItem item) {

        String title = PathUtils.getFileName(item.path);
        String name = title;

        if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf("."));
        }

        LinearLayout layout = new LinearLayout(AppContextHolder.get().activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextInputLayout inputLayout = new TextInputLayout(AppContextHolder.get().activity);
        final EditText input = new EditText(AppContextHolder.get().activity);
        // Single-line input prevents a line break from entering the name.
        input.setSingleLine(true);

        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        boxParams.setMargins(40, 20, 40, 0);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(50, 10, 40, 10);

        input.setText(name);
        inputLayout.addView(input, inputParams);
        inputLayout.setHint(AppContextHolder.get().activity.getString(R.string.name));

        inputLayout.setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor("#CDCDCD")));

        inputLayout.setBoxBackgroundColor(ContextCompat.getColor(AppContextHolder.get().activity, android.R.color.white));

        inputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);

        layout.addView(inputLayout, boxParams);

        if (AppContextHolder.get().activity == null) return;

        if (AppContextHolder.get().activity.isDestroyed()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(AppContextHolder.get().activity);


        builder.setTitle(AppContextHolder.get().activity.getString(R.string.rename_file))
                .setCancelable(false)
                .setView(layout)
                .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String fname = input.getText().toString();
                        // As in renameFile, empty or rejected input opens a fresh dialog with the
                        // original name and shows a prompt.
                        if (fname.isEmpty()) {
                            renameFileInPlace(item);
                            MessageHelper.show(AppContextHolder.get().activity,
                                    AppContextHolder.get().activity.getString(R.string.prompt_enter_name)

                            );
                            return;
                        }

                        // No '/' is allowed, so the new name stays in the file's own folder.
                        String regex = "^[\\w\\s\\Q!\"#$%&'()*+,-.\\:;<=>?@[]" +
                                "^_`{|}~\\E]+$";

                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(fname);

                        if (!matcher.matches()) {
                            renameFileInPlace(item);
                            MessageHelper.show(AppContextHolder.get().activity,
                                    AppContextHolder.get().activity.getString(R.string.prompt_enter_valid_name)
                            );
                            return;
                        }

                        // folder keeps its trailing slash and ext keeps its dot. For
                        // /storage/Music/track.mp3 with input new, this gives /storage/Music/ and
                        // .mp3, so the target is /storage/Music/new.mp3.
                        String folder = item.path.substring(0, item.path.lastIndexOf("/") + 1);
                        String ext = item.path.substring(item.path.lastIndexOf("."));

                        File from = new File(item.path);
                        // The result of setWritable is ignored; only renameTo decides whether the
                        // rename succeeded.
                        from.setWritable(true);
                        File to = new File(folder + fname + ext);

                        // If the source file no longer exists, nothing happens and no toast is
                        // shown.
                        if (from.exists()) {
                            // renameTo returns false instead of throwing; item.path changes only
                            // on success. Another existing file of the new name (not the file's
                            // own name in another case) fails the rename rather than being replaced.
                            if ((to.getPath().equalsIgnoreCase(item.path) || !to.exists()) && from.renameTo(to)) {

                                // item.path is rebuilt from the same parts as the target File;
                                // then the list is refreshed and the new path is saved.
                                item.path = folder + fname + ext;

                                host.mediaAdapter.notifyDataSetChanged();
                                prefs.updateItem(item);
                                Toast.makeText(AppContextHolder.get().activity,
                                        AppContextHolder.get().activity.getString(R.string.prompt_file_renamed),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(AppContextHolder.get().activity,
                                        AppContextHolder.get().activity.getString(R.string.prompt_file_rename_fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }


                    }
                })
                .setNegativeButton(R.string.cancel, new DeleteCancelListener());


        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // The count is one more than the number of items. The extra last position is bound as an
        // INVISIBLE card, which still takes up a row's space at the end of the list.
        return items.size() + 1;
    }

}
