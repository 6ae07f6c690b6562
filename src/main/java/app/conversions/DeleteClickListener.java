/*
 * Asks the user to confirm deleting one converted file. A tap hides the button; 50 ms later the
 * button reappears and a non-cancelable Yes/No dialog shows the file's name in bold, with a
 * warning that the action is permanent. Yes passes the same adapter, item and position to
 * DeleteConfirmListener, and No goes to NoClickListener.
 */
package app.conversions;

import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;


import model.ConversionItem;
import app.paths.PathUtils;
import common.StorageUtils;
import grant.m4a.to.mp3.R;
import state.AppContextHolder;

public final class DeleteClickListener implements View.OnClickListener {
    public final ConversionsAdapter adapter;
    public final ConversionItem item;
    public final int position;

    public DeleteClickListener(ConversionsAdapter adapter, ConversionItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(final View view) {
       view.setVisibility(View.INVISIBLE);
       view.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        // The name comes from the last segment of the path in file-path mode and
                        // from DocumentFile in URI mode. String.valueOf turns a null name into the
                        // text null.
                        String name = StorageUtils.usesFilePaths() ? PathUtils.getFileName(item.path)
                                : DocumentFile.fromSingleUri(AppContextHolder.get().activity, Uri.parse(item.path)).getName();
                        // the file name is escaped because the message is rendered as HTML
                        String message = AppContextHolder.get().activity.getResources().getString(R.string.prompt_delete_file)
                                + " <b>''" + TextUtils.htmlEncode(String.valueOf(name)) + "''</b> ?<br><br><b>"
                                + AppContextHolder.get().activity.getResources().getString(R.string.prompt_action_permanent)
                                + "</b>";
                        // The overload of Html.fromHtml that takes flags exists from API 24 (N)
                        // onward; older devices use the single-argument form.
                        Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
                                : Html.fromHtml(message);
                        // The dialog is skipped if the activity is null or destroyed by the time
                        // the delayed step runs.
                        if (AppContextHolder.get().activity != null && !AppContextHolder.get().activity.isDestroyed()) {
                            new AlertDialog.Builder(AppContextHolder.get().activity).setCancelable(false).setMessage(spanned)
                                    .setNegativeButton(AppContextHolder.get().activity.getString(R.string.no), new NoClickListener())
                                    .setPositiveButton(AppContextHolder.get().activity.getString(R.string.yes),
                                            new DeleteConfirmListener(adapter, item, position))
                                    .create().show();
                        }
                    }
                }
                , 50);


    }
}
