/*
 * Adds picked files to the joiner's list, keeping only those whose path ends in one of the first
 * four supported extensions. A null list is ignored, and a pick in which every file is rejected
 * shows a wrong-file message instead of changing the list.
 */
package app.listeners;

import common.MessageHelper;
import app.media.FolderPicker;
import grant.m4a.to.mp3.JoinerActivity;
import grant.m4a.to.mp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class JoinerFilePickCallback implements FolderPicker.Callback {
    public final JoinerActivity activity;

    public JoinerFilePickCallback(JoinerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFilesPicked(ArrayList callbackValue) {
        if (callbackValue != null) {
            ArrayList<String> accepted = new ArrayList<>();
            for (File f : (ArrayList<File>) callbackValue) {
                boolean properFile = false;
                for (int i = 0; i < 4; i++) {
                    // The path is lowercased before matching, so "Track.EXT" matches an "ext"
                    // entry; a file picked twice is appended twice.
                    if (f.getAbsolutePath().toLowerCase(Locale.getDefault()).endsWith("." + JoinerActivity.SUPPORTED_EXTENSIONS[i])) {
                        properFile = true;
                        break;
                    }
                }
                if (properFile) {
                    accepted.add(f.getAbsolutePath());
                }
            }
            if (accepted.size() > 0) {
                activity.files.addAll(accepted);
                activity.refreshFileList();
            } else {
                MessageHelper.show(activity, activity.getString(R.string.prompt_wrong_file));
            }
        }
    }
}
