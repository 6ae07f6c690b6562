/*
 * Asks for confirmation before removing one queued conversion. After the tapped delete button has
 * been hidden briefly, it rereads the request at its bound position, names the source file and
 * opens a yes/no dialog. No dismisses the dialog through CancelClickListener; yes hands the
 * request, position and name to RemoveRequestConfirmListener, which removes the request from
 * storage.
 */
package app.conversions;

import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import app.conversion.ConversionRequest;
import state.AppContextHolder;
import app.paths.PathUtils;
import common.StorageUtils;
import grant.m4a.to.mp3.R;

public final class RemoveRequestClickListener implements View.OnClickListener {
    public final RequestListAdapter adapter;
    public final int position;

    public RemoveRequestClickListener(RequestListAdapter adapter, int position) {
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
                // The position was captured at bind time, so an index past the current queue opens
                // no dialog.
                if (position <= adapter.records.size() - 1) {
                    ConversionRequest request = adapter.records.get(position);
                    String fileName = StorageUtils.usesFilePaths() ? PathUtils.getFileName(request.srcFilePaths) : DocumentFile.fromSingleUri(AppContextHolder.getInstance().activity, Uri.parse(request.srcFilePaths)).getName();
                    // The name is wrapped in doubled single quotes after the localized prompt, and
                    // a null DocumentFile name prints as "null".
                    String message = AppContextHolder.getInstance().activity.getResources().getString(R.string.prompt_delete_file) + " ''" + fileName + "'' ?";
                    new AlertDialog.Builder(AppContextHolder.getInstance().activity).setCancelable(false).setMessage(message).setNegativeButton(AppContextHolder.getInstance().activity.getString(R.string.no), new CancelClickListener()).setPositiveButton(AppContextHolder.getInstance().activity.getString(R.string.yes), new RemoveRequestConfirmListener(adapter, request, position, fileName)).create().show();
                }
            }
        }, 50L);
    }
}
