/*
 * Receives files chosen in a folder picker and keeps those whose path ends in one of the
 * extensions listed in FileListFragment.AUDIO_EXTENSIONS. If any match, their absolute paths are
 * passed to BatchPickerActivity. If none match, a wrong-file message is shown instead.
 */
package app.filelist;

import android.content.Intent;

import app.media.FolderPicker;
import common.MessageHelper;
import grant.m4a.to.mp3.BatchPickerActivity;
import grant.m4a.to.mp3.R;
import state.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class BatchFileSelectionCallback implements FolderPicker.Callback {
    @Override
    public final void onFilesPicked(ArrayList files) {
        // An empty pick does nothing: no activity is started and no message is shown.
        if (files.size() != 0) {
            ArrayList audioPaths = new ArrayList();
            Iterator iterator = files.iterator();
            while (iterator.hasNext()) {
                File file = (File) iterator.next();
                // Keep only files with a supported extension
                boolean matches = false;
                int i = 0;
                while (true) {
                    String[] extensions = FileListFragment.AUDIO_EXTENSIONS;
                    // Only indexes 0 to 3 of AUDIO_EXTENSIONS are tried. Both the path and the
                    // test are lower-cased with the default locale, so "Song.M4A" matches an "m4a"
                    // entry through the suffix ".m4a".
                    if (i >= 4) {
                        break;
                    } else if (file.getAbsolutePath().toLowerCase(Locale.getDefault()).endsWith(".".concat(extensions[i]))) {
                        matches = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (matches) {
                    audioPaths.add(file.getAbsolutePath());
                }
            }
            if (audioPaths.size() > 0) {
                // The matching paths travel as the "FILES" extra, an ArrayList of absolute path
                // strings in pick order.
                AppContextHolder.getInstance().activity.startActivity(new Intent(AppContextHolder.getInstance().activity, BatchPickerActivity.class).putExtra("FILES", audioPaths));
            } else if (!AppContextHolder.getInstance().activity.isDestroyed()) {
                MessageHelper.show(AppContextHolder.getInstance().activity, AppContextHolder.getInstance().activity.getString(R.string.prompt_wrong_file));
            }
        }
    }
}
