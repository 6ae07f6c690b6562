/*
 * Shows the details of one queued conversion in a dialog. After the tapped button has been hidden
 * briefly, it rereads the request at its bound position and builds an HTML message with the file
 * name, the action name and the format name, then displays it. The file name lookup matches
 * RequestListAdapter's row text, so both show the same name.
 */
package app.conversions;

import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import app.conversion.ConversionRequest;
import app.listeners.OkClickListener;
import state.AppContextHolder;
import app.paths.PathUtils;
import common.StorageUtils;
import grant.m4a.to.mp3.R;

public final class FileInfoClickListener implements View.OnClickListener {
    public final RequestListAdapter adapter;
    /**
     * Row index captured when the row was bound; the queue can shrink afterwards, so it is checked
     * again before use.
     */
    public final int position;

    public FileInfoClickListener(RequestListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                view.setVisibility(View.VISIBLE);
                // With 3 records, positions 0 to 2 pass and 3 or more show nothing; an empty queue
                // rejects every position.
                if (position <= adapter.records.size() - 1) {
                    ConversionRequest request = adapter.records.get(position);
                    // Uses the same name lookup as the list row. In file-path mode the name
                    // comes from the path, otherwise from DocumentFile, which can return null; a
                    // null name is appended as the text "null".
                    String fileName = StorageUtils.usesFilePaths() ? PathUtils.getFileName(request.srcFilePaths) : DocumentFile.fromSingleUri(AppContextHolder.getInstance().activity, Uri.parse(request.srcFilePaths)).getName();
                    // Each section is a bold label, a line break and then the value, with a blank
                    // line between sections.
                    StringBuilder builder = new StringBuilder("<b>");
                    builder.append(adapter.host.getString(R.string.file));
                    builder.append(" : </b><br>");
                    // The message is rendered as HTML, so the file name is escaped
                    builder.append(fileName == null ? null : Html.escapeHtml(fileName));
                    builder.append("<br><br><b>");
                    builder.append(adapter.host.getString(R.string.action));
                    builder.append(" : </b><br>");
                    builder.append(ConversionRequest.actionName(request.requestType));
                    builder.append("<br><br><b>");
                    builder.append(adapter.host.getString(R.string.format));
                    builder.append(" : </b><br>");
                    builder.append(ConversionRequest.formatName(request.extensions));
                    String message = builder.toString();
                    // The dialog is not cancelable, so only the OK button closes it. fromHtml
                    // takes the mode flag from API 24 (N) on and uses the single-argument form
                    // below that.
                    new AlertDialog.Builder(AppContextHolder.getInstance().activity).setCancelable(false).setMessage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(message)).setPositiveButton(adapter.host.getString(R.string.okay), new OkClickListener()).create().show();
                }
            }
        }, 50L);
    }
}
