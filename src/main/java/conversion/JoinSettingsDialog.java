/*
 * Collects an output name and folder for joining files, then hands the job to RequestService. show
 * fills in a default name and folder and builds the dialog; the folder button opens a picker whose
 * callbacks end in setFolder; the positive button reads the edited name, queues one request and
 * closes the joiner. files and formatCode are set only by show, so it must run before any button
 * is pressed.
 */
package conversion;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.conversion.AudioCutTask;
import app.conversion.ConversionRequest;
import app.media.AdHelper;
import app.media.FilePicker;
import app.media.FolderPicker;
import common.StorageUtils;

import grant.m4a.to.mp3.JoinerActivity;
import grant.m4a.to.mp3.R;
import grant.m4a.to.mp3.core.RequestService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import state.ResumeState;

/**
 * The joiner's settings: output name and folder. Join queues a type-2 request whose sources are
 * the files in their on-screen order, joined by "##@@##".
 */
public final class JoinSettingsDialog implements View.OnClickListener, DialogInterface.OnClickListener, FilePicker.PickCallback, FolderPicker.FolderCallback {

    public JoinerActivity baseActivity;
    public AlertDialog dialog;
    public ArrayList<String> files;
    /** Output folder: a file path or a document tree URI; null until one is chosen. */
    public String folder;
    public String name;
    public int formatCode;

    public JoinSettingsDialog(JoinerActivity activity) {
        baseActivity = activity;
    }

    public void show(ArrayList<String> files, int formatCode) {
        this.files = files;
        this.formatCode = formatCode;
        // The first file's name without its extension plus "_join": "/sdcard/Music/song.m4a" gives
        // "song_join".
        name = RequestService.displayName(baseActivity, files.get(0), true) + "_join";
        // May be null; the positive button is then disabled until a picker callback sets a folder.
        folder = AudioCutTask.defaultFolder(baseActivity);

        View view = View.inflate(baseActivity, R.layout.dialog_join_settings, null);
        ((EditText) view.findViewById(R.id.output_name)).setText(name);
        ((TextView) view.findViewById(R.id.selected_picture_path)).setText(AudioCutTask.label(baseActivity, folder));
        view.findViewById(R.id.select_path).setOnClickListener(this);
        dialog = new AlertDialog.Builder(baseActivity)
                .setTitle(R.string.join)
                .setView(view)
                .setPositiveButton(R.string.join, this)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // AlertDialog creates its buttons only when shown, so the getButton call below would
        // return null before this.
        dialog.show();
        // Joining waits for a folder.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(folder != null);
    }

    /** The folder button: the folder picker in file-path mode, else a document tree. */
    @Override
    public void onClick(View view) {
        // File-path mode takes a plain folder path; otherwise only a document tree URI can be
        // written to.
        if (StorageUtils.usesFilePaths()) {
            FolderPicker.pickFolder(baseActivity, this);
        } else {
            AdHelper.requestTreeAccess(baseActivity, this);
        }
    }

    @Override
    public void onFolderPicked(File folder) {
        setFolder(folder.getPath());
    }

    @Override
    public void onFolderPicked(Uri treeUri) {
        setFolder(treeUri.toString());
    }

    public void setFolder(String folder) {
        // Kept as a string so RequestService can tell a tree URI from a path by its "content:"
        // prefix.
        this.folder = folder;
        AudioCutTask.showFolder(baseActivity, dialog, folder);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The field is read when the button is pressed, so edits made after show are used; a blank
        // entry falls back to the default name.
        String text = ((EditText) dialog.findViewById(R.id.output_name)).getText().toString().trim();
        // Two files "a.m4a" and "b.m4a" give the source "a.m4a##@@##b.m4a", which RequestService
        // splits to build one concat input per file; newRequest sets quality 1.
        ConversionRequest request = RequestService.newRequest(2, TextUtils.join("##@@##", files), folder, formatCode, text.isEmpty() ? name : text);
        // Appended after any requests already stored, so the service runs it once those ahead of
        // it finish.
        RequestService.queue(baseActivity, Collections.singletonList(request));
        ResumeState.requestConversionsTab();
        // Finishing after the tab switch is requested lets the next screen open on the conversions
        // tab.
        baseActivity.finish();
    }
}
