/*
 * Takes the files returned by the path-based picker for the cutter screen. Each file whose
 * lowercased absolute path ends with a dot plus one of the first four
 * CutterActivity.SUPPORTED_FORMATS is passed by path to loadFile; every other file shows the
 * wrong-file prompt.
 */
package app.listeners;

import common.MessageHelper;
import grant.m4a.to.mp3.CutterActivity;
import grant.m4a.to.mp3.R;
import app.media.FolderPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class CutterFilesListener implements FolderPicker.Callback {
    public final CutterActivity activity;

    @Override
    public final void onFilesPicked(ArrayList fileList) {

        if (fileList != null) {
            CutterActivity cutter = this.activity;

            // Each file in the list is handled in turn, so several picks would give one loadFile
            // call or one prompt per file, even though the picker is opened with count 1.
            for (Object f : fileList) {
                boolean supported = false;
                int i = 0;
                while (true) {
                    if (i >= 4) {
                        break;
                    } else if (((File) f).getAbsolutePath().toLowerCase(Locale.getDefault()).endsWith("." + cutter.SUPPORTED_FORMATS[i])) {
                        supported = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (supported) {
                    cutter.loadFile(((File) f).getAbsolutePath());
                } else {
                    CutterActivity target = this.activity;
                    String message = target.getString(R.string.prompt_wrong_file);
                    MessageHelper.show(target, message);
                }
            }
        }
    }

    public CutterFilesListener(CutterActivity activity) {
        this.activity = activity;
    }
}
