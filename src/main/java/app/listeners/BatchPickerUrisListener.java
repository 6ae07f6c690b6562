/*
 * Resolves each picked content-URI string to a DocumentFile and keeps those that exist and whose
 * display name ends with one of the first four supported extensions. The kept URI strings are
 * appended to the batch activity's selectedFiles, and the adapter and buttons are refreshed. If
 * none match, the wrong-file prompt is shown.
 */
package app.listeners;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import common.MessageHelper;
import grant.m4a.to.mp3.BatchPickerActivity;
import grant.m4a.to.mp3.R;
import app.media.FilePicker;

import java.util.ArrayList;
import java.util.Locale;

public final class BatchPickerUrisListener implements FilePicker.Callback {
    public final BatchPickerActivity activity;

    @Override
    public final void onFilesPicked(ArrayList<String> urisList) {

        BatchPickerActivity picker = this.activity;
        ArrayList matches = new ArrayList();

        // urisList must be non-null, because iteration starts without checking it.
        for (Object f : urisList) {
            DocumentFile document = DocumentFile.fromSingleUri(picker, Uri.parse((String) f));
            // URIs that cannot be resolved or no longer exist are skipped silently rather than
            // reported.
            if (document != null && document.exists()) {
                String name = document.getName();
                boolean supported = false;
                // A missing display name becomes empty, which matches no extension, so that file
                // is dropped.
                if (name == null)
                    name = "";
                int i = 0;

                while (true) {
                    if (i >= 4) {
                        break;
                    } else if (name.toLowerCase(Locale.getDefault()).endsWith("." + picker.SUPPORTED_EXTENSIONS[i])) {
                        supported = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (supported) {
                    // The URI string is stored, not the name, so in this mode the selection holds
                    // URIs rather than paths.
                    matches.add(f);
                }
            }
        }

        if (matches.size() > 0) {
            BatchPickerActivity target = this.activity;
            ArrayList selected = target.selectedFiles;
            selected.addAll(matches);
            target.adapter.notifyDataSetChanged();
            target.updateButtonVisibility();
            return;
        }
        BatchPickerActivity target = this.activity;
        String message = target.getString(R.string.prompt_wrong_file);
        MessageHelper.show(target, message);
    }

    public BatchPickerUrisListener(BatchPickerActivity activity) {
        this.activity = activity;
    }
}
