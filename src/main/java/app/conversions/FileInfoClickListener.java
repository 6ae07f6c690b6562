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

/**
 * Shows a read-only summary of a queued request: file name, action and format.
 */
public final class FileInfoClickListener implements View.OnClickListener {
    public final RequestListAdapter adapter;
    public final int position;

    public FileInfoClickListener(RequestListAdapter requestListAdapter, int i) {
        this.adapter = requestListAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                view.setVisibility(View.VISIBLE);
                FileInfoClickListener fileInfoClickListener = FileInfoClickListener.this;
                // Skipped when the position no longer exists in the queue.
                if (fileInfoClickListener.position <= fileInfoClickListener.adapter.records.size() - 1) {
                    RequestListAdapter requestListAdapter = FileInfoClickListener.this.adapter;
                    ConversionRequest conversionRequest = requestListAdapter.records.get(FileInfoClickListener.this.position);
                    // Uses the same name lookup as the list row. In file-path mode the name
                    // comes from the path, otherwise from DocumentFile, which can return null; a
                    // null name is appended as the text "null".
                    String fileName = StorageUtils.usesFilePaths() ? PathUtils.getFileName(conversionRequest.srcFilePaths) : DocumentFile.fromSingleUri(AppContextHolder.getInstance().activity, Uri.parse(conversionRequest.srcFilePaths)).getName();
                    StringBuilder builder = new StringBuilder("<b>");
                    builder.append(requestListAdapter.host.getString(R.string.file));
                    builder.append(" : </b><br>");
                    // The message is rendered as HTML, so the file name is escaped
                    builder.append(fileName == null ? null : Html.escapeHtml(fileName));
                    builder.append("<br><br><b>");
                    builder.append(requestListAdapter.host.getString(R.string.action));
                    builder.append(" : </b><br>");
                    builder.append(ConversionRequest.actionName(conversionRequest.requestType));
                    builder.append("<br><br><b>");
                    builder.append(requestListAdapter.host.getString(R.string.format));
                    builder.append(" : </b><br>");
                    builder.append(ConversionRequest.formatName(conversionRequest.extensions));
                    String message = builder.toString();
                    // Html.fromHtml(String) is used only below API 24, and newer devices take the
                    // other call. The dialog closes only through OK.
                    new AlertDialog.Builder(AppContextHolder.getInstance().activity).setCancelable(false).setMessage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(message)).setPositiveButton(requestListAdapter.host.getString(R.string.okay), new OkClickListener()).create().show();
                }
            }
        }, 50L);
    }
}
