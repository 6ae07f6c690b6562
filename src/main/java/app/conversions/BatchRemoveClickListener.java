/*
 * Asks the user to confirm removing one row from the batch list. A tap hides the button; 50 ms
 * later the button shows again, the row's display name is read from the file path or the content
 * URI, and a bold, HTML-escaped prompt is built from two string resources. The Yes button hands
 * the adapter, index and name to BatchRemoveConfirmListener, and No only dismisses.
 */
package app.conversions;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import app.paths.PathUtils;

import common.StorageUtils;

import grant.m4a.to.mp3.R;

import state.AppContextHolder;

public final class BatchRemoveClickListener implements View.OnClickListener {

    public final BatchPickerAdapter adapter;
    /**
     * This index is captured at bind time, and the name is read from adapter.files at this index
     * when the delayed task runs.
     */
    public final int position;
    public BatchRemoveClickListener(BatchPickerAdapter batchPickerAdapter, int i) {
        this.adapter = batchPickerAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(final View view) {
        view.setVisibility(View.INVISIBLE);
        // The 50 ms delay gives the hidden button a visible flicker before the dialog appears.
        view.postDelayed(new Runnable() {
            public final void run() {
                view.setVisibility(View.VISIBLE);
                String name;
                if (StorageUtils.usesFilePaths()) {
                    name = PathUtils.getFileName(adapter.files.get(position));
                } else {
                    Uri uri = Uri.parse(adapter.files.get(position));
                    DocumentFile file = DocumentFile.fromSingleUri(adapter.activity, uri);
                    name = file.getName();
                }
                // The prompt is built only when both the adapter's activity and the shared
                // activity exist. Strings come from the shared activity, while the dialog is
                // attached to the adapter's activity.
                if (adapter.activity != null) {
                    if (AppContextHolder.getInstance().activity != null) {
                        // The name is escaped so it is shown as text inside the HTML message
                        String shownName = name != null ? TextUtils.htmlEncode(name) : name;
                        String message = AppContextHolder.getInstance().activity.getResources().getString(R.string.prompt_remove_1) + " " + "<b>" + "''" + shownName + "''" + "</b>" + " " + AppContextHolder.getInstance().activity.getResources().getString(R.string.prompt_remove_2) + " ?";
                        // A destroyed activity cannot host a dialog, so in that case the prompt is
                        // dropped.
                        if (!adapter.activity.isDestroyed()) {
                            // setCancelable(false) means the dialog closes only through Yes or No.
                            new AlertDialog.Builder(adapter.activity).setCancelable(false).setMessage(Html.fromHtml(message)).setNegativeButton(AppContextHolder.getInstance().activity.getString(R.string.no), new NoClickListener()).setPositiveButton(AppContextHolder.getInstance().activity.getString(R.string.yes), new BatchRemoveConfirmListener(adapter, position, name)).create().show();
                        }
                    }
                }
            }
            }, 50L);
    }
}
