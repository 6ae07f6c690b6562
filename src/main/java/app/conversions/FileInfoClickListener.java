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
        com.google.android.gms.measurement.internal.a_2.a(view, 4).postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                view.setVisibility(0);
                FileInfoClickListener fileInfoClickListener = FileInfoClickListener.this;
                // Skipped when the position no longer exists in the queue.
                if (fileInfoClickListener.position <= fileInfoClickListener.adapter.records.size() - 1) {
                    RequestListAdapter requestListAdapter = FileInfoClickListener.this.adapter;
                    ConversionRequest conversionRequest = requestListAdapter.records.get(FileInfoClickListener.this.position);
                    // Uses the same name lookup as the list row. In file-path mode the name
                    // comes from the path, otherwise from DocumentFile, which can return null; a
                    // null name is appended as the text "null".
                    String fileName = StorageUtils.usesFilePaths() ? PathUtils.getFileName(conversionRequest.srcFilePaths) : DocumentFile.fromSingleUri(AppContextHolder.getInstance().activity, Uri.parse(conversionRequest.srcFilePaths)).getName();
                    StringBuilder d = androidx.activity.c_2.d("<b>");
                    d.append(requestListAdapter.host.getString(R.string.file));
                    d.append(" : </b><br>");
                    // The message is rendered as HTML, so the file name is escaped
                    d.append(fileName == null ? null : Html.escapeHtml(fileName));
                    d.append("<br><br><b>");
                    d.append(requestListAdapter.host.getString(R.string.action));
                    d.append(" : </b><br>");
                    d.append(com.google.android.gms.measurement.internal.a_2.m(conversionRequest.requestType));
                    d.append("<br><br><b>");
                    d.append(requestListAdapter.host.getString(R.string.format));
                    d.append(" : </b><br>");
                    d.append(com.google.android.gms.measurement.internal.a_2.k(conversionRequest.extensions));
                    String sb = d.toString();
                    // Html.fromHtml(String) is used only below API 24, and newer devices take the
                    // other call. The dialog closes only through OK.
                    new AlertDialog.Builder(AppContextHolder.getInstance().activity).setCancelable(false).setMessage(Build.VERSION.SDK_INT >= 24 ? androidx.work.impl.background.systemjob.b_2.e(sb) : Html.fromHtml(sb)).setPositiveButton(requestListAdapter.host.getString(R.string.okay), new OkClickListener()).create().show();
                }
            }
        }, 50L);
    }
}
