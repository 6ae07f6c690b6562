/*
 * Runs after storage access is granted and turns the intent that launched the activity into an
 * action. In path mode, the single shared or viewed URI is checked; if its display name ends with
 * a supported audio extension, it goes through AppUtils.copyUriToFile to showActionDialog. In URI
 * mode, a multi-file send collects the readable supported URIs and offers convert or join. Any
 * other intent is handled like the single case but passes the URI string directly. Whenever the
 * input cannot be used, the activity finishes.
 */
package app.listeners;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import common.StorageUtils;
import grant.m4a.to.mp3.BaseActivity;
import grant.m4a.to.mp3.R;
import app.media.AdHelper;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class ShareIntentHandler implements AdHelper.SafCallback {
    public final BaseActivity activity;

    public ShareIntentHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean granted) {

        // When access is denied, nothing happens: the activity stays open and no dialog is shown.
        if (granted) {
            // supported starts true and is cleared only when an extension loop runs past the
            // fourth entry, so the later checks read that loop's outcome.
            boolean supported = true;
            // Path mode handles exactly one URI here, even when the share carries several items.
            if (StorageUtils.usesFilePaths()) {
                Uri uri;
                BaseActivity current = this.activity;
                String[] extensions = BaseActivity.AUDIO_EXTENSIONS;
                Intent intent = current.getIntent();

                // A null intent in path mode returns without finishing, unlike the later failures.
                if (intent != null) {
                    // Without clip data the URI comes from getData; when clip data is present,
                    // getData is ignored.
                    if (intent.getClipData() == null) {
                        uri = intent.getData();
                    } else {
                        Uri itemUri = null;
                        ClipData clipData = intent.getClipData();
                        if (clipData != null) {
                            // The last item of the clip is used.
                            for (int index = 0; index < clipData.getItemCount(); index++) {
                                ClipData.Item item = clipData.getItemAt(index);
                                // Null items are skipped, but an item whose getUri returns null
                                // still overwrites itemUri, so a last item without a URI ends in
                                // finish.
                                if (item != null) {
                                    itemUri = item.getUri();
                                }
                            }
                        }
                        uri = itemUri;
                    }

                    if (uri != null) {
                        // The DocumentFile supplies existence and the display name; each check
                        // that fails below finishes the activity.
                        DocumentFile document = DocumentFile.fromSingleUri(current, uri);
                        if (document != null) {
                            if (document.exists()) {
                                String name = document.getName();
                                if (name != null) {
                                    int index = 0;
                                    while (true) {
                                        // Reaching index 4 means none of the first four extensions
                                        // matched.
                                        if (index >= 4) {
                                            supported = false;
                                            break;
                                        } else if (name.toLowerCase(Locale.getDefault()).endsWith("." + BaseActivity.AUDIO_EXTENSIONS[index])) {
                                            break;
                                        } else {
                                            index++;
                                        }
                                    }
                                    if (supported) {
                                        // The URI and display name go through
                                        // AppUtils.copyUriToFile, and showActionDialog receives
                                        // that call's result, not the URI itself.
                                        current.showActionDialog(AppUtils.copyUriToFile(current, uri, name));
                                        // Only the intent's data is cleared after use; any clip
                                        // data is left on the intent.
                                        intent.setData(null);
                                        return;
                                    }
                                    current.finish();
                                    return;
                                }
                                current.finish();
                                return;
                            }
                            current.finish();
                            return;
                        }
                        current.finish();
                        return;
                    }
                    current.finish();
                    return;
                }
                return;
            }
            // URI mode: a send-multiple action takes the list branch, and every other action falls
            // through to the single-URI handling below.
            Intent sendIntent = this.activity.getIntent();
            if (sendIntent != null && sendIntent.getAction() != null && this.activity.getIntent().getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
                BaseActivity current = this.activity;
                String[] extensions = BaseActivity.AUDIO_EXTENSIONS;

                ArrayList matches = new ArrayList();

                // The URIs come from the EXTRA_STREAM list, not from clip data or getData.
                ArrayList streams = sendIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                if (streams != null) {
                    for (Object next : streams) {
                        Uri streamUri = (Uri) next;
                        DocumentFile document = DocumentFile.fromSingleUri(current, streamUri);
                        // Each stream must also be readable; a stream that fails any check is
                        // dropped rather than ending the flow.
                        if (document != null && document.exists() && document.canRead()) {
                            String name = document.getName();
                            if (name != null) {
                                boolean matched = true;
                                int index = 0;
                                while (true) {
                                    if (index >= 4) {
                                        matched = false;
                                        break;
                                    }
                                    String lowerCase = name.toLowerCase(Locale.getDefault());
                                    if (lowerCase.endsWith("." + BaseActivity.AUDIO_EXTENSIONS[index])) {
                                        break;
                                    }
                                    index++;
                                }
                                // matched is reset for every stream, so one unsupported file does
                                // not affect the others.
                                if (matched) {
                                    // The URI is kept in string form, which
                                    // ConvertJoinClickListener later adds to the shared selection.
                                    matches.add(String.valueOf(streamUri));
                                }
                            }
                        }
                    }
                }

                // The activity finishes only when no stream qualified; for example, three streams
                // with one supported file still open the dialog with that one file.
                if (matches.size() == 0) {
                    current.finish();
                    return;
                }

                // This item order fixes the index that ConvertJoinClickListener receives: 0 for
                // convert, 1 for join.
                String[] items = new String[]{current.getString(R.string.convert_1), current.getString(R.string.join)};

                // Built on the activity, and shown only while it is alive.
                AlertDialog dialog = new AlertDialog.Builder(current).setItems(items, new ConvertJoinClickListener(current, matches)).setPositiveButton(R.string.cancel, new DismissClickListener()).create();
                if (!current.isDestroyed()) {
                    dialog.show();
                }
                // Only the data is cleared; the EXTRA_STREAM list stays on the intent.
                sendIntent.setData(null);
                return;
            }
            // This single-URI branch mirrors the path-mode one, but it also requires canRead and
            // hands showActionDialog the URI string with no copy step.
            Uri data;
            BaseActivity current = this.activity;
            String[] extensions = BaseActivity.AUDIO_EXTENSIONS;
            Intent viewIntent = current.getIntent();
            // A null intent ends here without finishing, as in path mode.
            if (viewIntent != null) {
                if (viewIntent.getClipData() == null) {
                    data = viewIntent.getData();
                } else {
                    Uri itemUri = null;
                    ClipData clipData = viewIntent.getClipData();
                    if (clipData != null) {
                        // The last item of the clip is used.
                        for (int index = 0; index < clipData.getItemCount(); index++) {
                            ClipData.Item item = clipData.getItemAt(index);
                            if (item != null) {
                                itemUri = item.getUri();
                            }
                        }
                    }
                    data = itemUri;
                }
                if (data != null) {
                    DocumentFile document = DocumentFile.fromSingleUri(current, data);
                    if (document != null) {
                        if (document.exists()) {
                            if (document.canRead()) {
                                String name = document.getName();
                                if (name != null) {
                                    int index = 0;
                                    while (true) {
                                        if (index >= 4) {
                                            supported = false;
                                            break;
                                        } else if (name.toLowerCase(Locale.getDefault()).endsWith("." + BaseActivity.AUDIO_EXTENSIONS[index])) {
                                            break;
                                        } else {
                                            index++;
                                        }
                                    }
                                    if (supported) {
                                        current.showActionDialog(String.valueOf(data));
                                        viewIntent.setData(null);
                                        return;
                                    }
                                    current.finish();
                                    return;
                                }
                                current.finish();
                                return;
                            }
                            current.finish();
                            return;
                        }
                        current.finish();
                        return;
                    }
                    current.finish();
                    return;
                }
                // A missing URI finishes the activity, the same as an unsupported file.
                current.finish();
            }
        }
    }
}
