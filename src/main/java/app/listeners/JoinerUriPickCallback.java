/*
 * Filters document URIs picked for the joiner by the extension of each display name. It appends
 * the accepted URI strings to the activity's list and refreshes it. If none pass, a wrong-file
 * message is shown instead. urisList must not be null, since it is iterated directly.
 */
package app.listeners;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import common.MessageHelper;
import app.media.FilePicker;
import grant.m4a.to.mp3.JoinerActivity;
import grant.m4a.to.mp3.R;

import java.util.ArrayList;
import java.util.Locale;

public final class JoinerUriPickCallback implements FilePicker.Callback {
    public final JoinerActivity activity;

    public JoinerUriPickCallback(JoinerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFilesPicked(ArrayList<String> urisList) {
        ArrayList<String> accepted = new ArrayList<>();
        for (String uriString : urisList) {
            DocumentFile document = DocumentFile.fromSingleUri(activity, Uri.parse(uriString));
            // A URI that resolves to no document, or to one that does not exist, is skipped
            // silently.
            if (document != null && document.exists()) {
                String name = document.getName();
                boolean properFile = false;
                // A missing name becomes empty, which can never end in a dotted extension, so the
                // URI is rejected.
                if (name == null)
                    name = "";
                for (int i = 0; i < 4; i++) {
                    if (name.toLowerCase(Locale.getDefault()).endsWith("." + JoinerActivity.SUPPORTED_EXTENSIONS[i])) {
                        properFile = true;
                        break;
                    }
                }
                if (properFile)
                    accepted.add(uriString);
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
