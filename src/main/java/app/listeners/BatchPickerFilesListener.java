/*
 * Takes the files returned by the path-based picker for the batch screen and keeps each one whose
 * lowercased absolute path ends with a dot plus one of the first four
 * BatchPickerActivity.SUPPORTED_EXTENSIONS. The kept paths are appended to the activity's
 * selectedFiles, then the adapter and button visibility are refreshed. When nothing matches, the
 * wrong-file prompt is shown instead.
 */
package app.listeners;

import common.MessageHelper;
import grant.m4a.to.mp3.BatchPickerActivity;
import grant.m4a.to.mp3.R;
import app.media.FolderPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class BatchPickerFilesListener implements FolderPicker.Callback {
    public final BatchPickerActivity activity;

    @Override
    public final void onFilesPicked(ArrayList fileList) {

        // A null list is ignored with no message, while an empty list falls through to the
        // wrong-file prompt.
        if (fileList != null) {
            BatchPickerActivity picker = this.activity;
            ArrayList matches = new ArrayList();

            for (Object f : fileList) {
                boolean supported = false;
                int i = 0;
                while (true) {
                    if (i >= 4) {
                        break;
                    } else if (((File) f).getAbsolutePath().toLowerCase(Locale.getDefault()).endsWith("." + picker.SUPPORTED_EXTENSIONS[i])) {
                        supported = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (supported) {
                    matches.add(((File) f).getAbsolutePath());
                }
            }
            // Matches are appended without checking for duplicates, so picking the same file twice
            // lists it twice.
            if (matches.size() > 0) {
                BatchPickerActivity target = this.activity;
                target.selectedFiles.addAll(matches);
                target.adapter.notifyDataSetChanged();
                target.updateButtonVisibility();
                return;
            }
            BatchPickerActivity target = this.activity;
            String message = target.getString(R.string.prompt_wrong_file);
            MessageHelper.show(target, message);
        }
    }

    public BatchPickerFilesListener(BatchPickerActivity activity) {
        this.activity = activity;
    }
}
