/*
 * Browsing is a chain of dialogs: pick and pickFolder call open at external storage, and each
 * folder tap calls open again with the same count and callbacks. Entries and names are built
 * index-aligned, so a dialog row index maps straight to a File.
 */
package app.media;

import android.app.Activity;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import grant.m4a.to.mp3.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The app's own chooser for file-path mode: a dialog listing the folders (and, when picking files,
 * the m4a/m4b/m4p/m4r files) of one directory, starting at external storage. ".." goes up; a
 * folder opens in a new dialog. A cancelled dialog calls nothing back.
 */
public final class FolderPicker {
    public interface Callback {
        void onFilesPicked(ArrayList<File> files);
    }

    public interface FolderCallback {
        void onFolderPicked(File folder);
    }

    /** One file when count is 1 (a tap picks it), several when 2 (checkboxes and OK). */
    public static void pick(Activity activity, int count, Callback callback) {
        open(activity, Environment.getExternalStorageDirectory(), count, callback, null);
    }

    /** Folders only; OK picks the one shown. */
    public static void pickFolder(Activity activity, FolderCallback callback) {
        // With no file callback the file pass adds nothing, so only folders and '..' are listed.
        open(activity, Environment.getExternalStorageDirectory(), 1, null, callback);
    }

    static void open(final Activity activity, final File dir, final int count, final Callback callback, final FolderCallback folderCallback) {
        final ArrayList<File> entries = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // '..' is added only below the root, so the first dialog cannot go above external storage;
        // its entry is the parent of dir.
        if (!dir.equals(Environment.getExternalStorageDirectory())) {
            entries.add(dir.getParentFile());
            names.add("..");
        }
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable folder or a non-directory, which is then shown as
        // empty.
        if (files == null) files = new File[0];
        // Two passes over the sorted array put all folders ahead of all files.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory() && !file.isHidden()) {
                entries.add(file);
                names.add(file.getName() + "/");
            }
        }
        for (File file : files) {
            if (callback != null && file.isFile() && isAudio(file)) {
                entries.add(file);
                names.add(file.getName());
            }
        }
        String[] items = names.toArray(new String[0]);
        // The dialog marks each toggled row in this array in place, and OK reads it.
        final boolean[] checked = new boolean[items.length];
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(dir.getPath())
                .setNegativeButton(android.R.string.cancel, null);
        if (count == 2) {
            builder.setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> {
                // A folder row closes this dialog and opens that folder in a new one, which starts
                // with no ticks.
                if (entries.get(which).isDirectory()) {
                    dialog.dismiss();
                    open(activity, entries.get(which), count, callback, null);
                }
            }).setPositiveButton(android.R.string.ok, (dialog, which) -> {
                ArrayList<File> picked = new ArrayList<>();
                for (int i = 0; i < checked.length; i++) {
                    // Ticked folder rows, '..' included, are skipped; only files are passed on.
                    if (checked[i] && entries.get(i).isFile()) picked.add(entries.get(i));
                }
                callback.onFilesPicked(picked);
            });
        } else {
            builder.setItems(items, (dialog, which) -> {
                File entry = entries.get(which);
                // The tap closes this dialog; a folder reopens with both callbacks, a file returns
                // as a one-item list.
                if (entry.isDirectory()) open(activity, entry, count, callback, folderCallback);
                else callback.onFilesPicked(new ArrayList<>(Arrays.asList(entry)));
            });
            if (folderCallback != null) {
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> folderCallback.onFolderPicked(dir));
            }
        }
        builder.create().show();
    }

    static boolean isAudio(File file) {
        // Lowercasing first makes 'Song.M4A' end with '.m4a', so it matches when the extension
        // list holds 'm4a'.
        String name = file.getName().toLowerCase(Locale.getDefault());
        for (String extension : BaseActivity.AUDIO_EXTENSIONS) {
            if (name.endsWith("." + extension)) return true;
        }
        return false;
    }
}
