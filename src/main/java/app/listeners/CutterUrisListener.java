/*
 * Counterpart of CutterFilesListener for content URIs: each picked URI string is resolved to a
 * DocumentFile. When the file exists, its display name is checked against the first four
 * CutterActivity.SUPPORTED_FORMATS; a match passes the URI string to loadFile, and a mismatch
 * shows the wrong-file prompt.
 */
package app.listeners;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import common.MessageHelper;
import grant.m4a.to.mp3.CutterActivity;
import grant.m4a.to.mp3.R;
import app.media.FilePicker;

import java.util.ArrayList;
import java.util.Locale;

public final class CutterUrisListener implements FilePicker.Callback {
    public final CutterActivity activity;

    @Override
    public final void onFilesPicked(ArrayList<String> urisList) {

        CutterActivity cutter = this.activity;

        for (Object f : urisList) {
            DocumentFile document = DocumentFile.fromSingleUri(cutter, Uri.parse((String) f));
            // Unresolvable or missing documents are skipped with no prompt, unlike files of the
            // wrong type.
            if (document != null && document.exists()) {
                String name = document.getName();
                boolean supported = false;
                // A null display name is treated as empty, so it matches no format and leads to
                // the wrong-file prompt.
                if (name == null)
                    name = "";
                int i = 0;

                while (true) {
                    if (i >= 4) {
                        break;
                    } else if (name.toLowerCase(Locale.getDefault()).endsWith("." + cutter.SUPPORTED_FORMATS[i])) {
                        supported = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (supported) {
                    CutterActivity target = this.activity;
                    // In this mode loadFile receives the URI string, not a file path.
                    target.loadFile((String) f);
                } else {
                    CutterActivity target = this.activity;
                    String message = target.getString(R.string.prompt_wrong_file);
                    MessageHelper.show(target, message);
                }
            }
        }
    }

    public CutterUrisListener(CutterActivity activity) {
        this.activity = activity;
    }
}
