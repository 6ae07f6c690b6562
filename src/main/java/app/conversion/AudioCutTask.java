package app.conversion;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import app.media.AdHelper;
import app.media.DefaultStorage;
import app.util.Preferences;
import common.StorageUtils;

import grant.m4a.to.mp3.CutterActivity;
import grant.m4a.to.mp3.R;
import grant.m4a.to.mp3.core.RequestService;

import java.io.File;
import java.util.Collections;

import state.ResumeState;

/**
 * The cutter's save step: a dialog for the output name and folder, whose Cut button queues a
 * type-3 request for RequestService and returns to the conversions tab.
 */
public final class AudioCutTask implements DialogInterface.OnClickListener {

    public final CutterActivity activity;
    /** Finished once the cut is queued. */
    public CutterActivity callback;
    public AlertDialog dialog;
    /** Output folder: a file path or a document tree URI; null until one is chosen. */
    public String folder;
    public String source, start, end, name;
    public int formatCode;

    public AudioCutTask(CutterActivity activity) {
        this.activity = activity;
    }

    /** start and end are positions "HH:MM:SS.xx"; formatCode 3 m4a, 4 m4b, 5 m4r, 6 m4p. */
    public void cut(String source, String start, String end, int formatCode) {
        this.source = source;
        this.start = start;
        this.end = end;
        this.formatCode = formatCode;
        name = RequestService.displayName(activity, source, true) + "_cut";
        folder = defaultFolder(activity);

        View view = View.inflate(activity, R.layout.dialog_cut_save, null);
        ((EditText) view.findViewById(R.id.output_name)).setText(name);
        ((TextView) view.findViewById(R.id.selected_picture_path)).setText(label(activity, folder));
        view.findViewById(R.id.select_path).setOnClickListener(new StorageClickListener(this));
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.cut)
                .setView(view)
                .setPositiveButton(R.string.cut, this)
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new PickerDismissListener(this))
                .create();
        dialog.show();
        // Saving waits for a folder.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(folder != null);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String text = ((EditText) dialog.findViewById(R.id.output_name)).getText().toString().trim();
        ConversionRequest request = RequestService.newRequest(3, source, folder, formatCode, text.isEmpty() ? name : text);
        request.cutStart = start;
        request.cutEnd = end;
        RequestService.queue(activity, Collections.singletonList(request));
        ResumeState.requestConversionsTab();
        callback.finish();
    }

    /**
     * The last folder chosen when it is still usable, else in file-path mode the app's default
     * folder (created if needed), else null.
     */
    public static String defaultFolder(Context context) {
        String saved = Preferences.getString(context, "CACHE_SELECTED_STORAGE_URI");
        if (StorageUtils.usesFilePaths()) {
            if (saved != null && new File(saved).isDirectory()) {
                return saved;
            }
            new File(DefaultStorage.path).mkdirs();
            return DefaultStorage.path;
        }
        return saved != null && AdHelper.canAccessTree(context, Uri.parse(saved)) ? saved : null;
    }

    /**
     * Keeps a chosen output folder for next time and, while the save dialog is open, shows it and
     * enables saving.
     */
    public static void showFolder(Context context, AlertDialog dialog, String folder) {
        Preferences.putString(context, "CACHE_SELECTED_STORAGE_URI", folder);
        if (dialog != null) {
            ((TextView) dialog.findViewById(R.id.selected_picture_path)).setText(label(context, folder));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    /** A folder path as it is, a tree URI as ".../<name>/". */
    public static String label(Context context, String folder) {
        if (folder == null || !folder.startsWith("content:")) {
            return folder;
        }
        return ".../" + DocumentFile.fromTreeUri(context, Uri.parse(folder)).getName() + "/";
    }
}
