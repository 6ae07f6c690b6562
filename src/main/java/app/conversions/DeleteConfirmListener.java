/*
 * Deletes a converted file after the user confirms, as a file-system path or a content URI
 * according to StorageUtils.usesFilePaths. On success, the item is removed from the saved
 * preferences and from the adapter's list at the captured position, the host's mediaAdapter is
 * refreshed, and a toast names the file. On failure, only a toast appears and nothing is removed.
 * The captured position must still be the item's index in adapter.items when Yes is pressed.
 */
package app.conversions;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import app.media.DefaultStorage;
import model.ConversionItem;
import common.StorageUtils;
import grant.m4a.to.mp3.R;
import state.AppContextHolder;

import java.io.File;
import java.io.IOException;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final ConversionsAdapter adapter;
    public final ConversionItem item;
    public final int position;

    public DeleteConfirmListener(ConversionsAdapter adapter, ConversionItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();

        if (StorageUtils.usesFilePaths()) {
            String path = item.path;
            // The toasts use everything after the last slash as the name, so
            // /storage/Music/track.mp3 gives track.mp3.
            String name = path.substring(path.lastIndexOf("/") + 1);
            String basePath = DefaultStorage.basePath;
            File file = new File(path);
            boolean deleted = true;
            // A missing file counts as a failed delete. An IOException while resolving the
            // canonical path also counts as a failure, and the delete then acts on the canonical
            // path with symbolic links resolved.
            if (file.exists()) {
                try {
                    deleted = file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    deleted = false;
                }
            } else {
                deleted = false;
            }
            if (deleted) {
                adapter.prefs.removeItem(item);
                String message = "''" + name + "'' "
                        + AppContextHolder.get().activity.getResources().getString(R.string.prompt_delete_success);
                Toast.makeText(AppContextHolder.get().activity, message, Toast.LENGTH_SHORT).show();
                // The item is removed after removeItem and before the refresh, so the rebind sees
                // the shorter list and assigns new positions.
                adapter.items.remove(position);
                adapter.host.mediaAdapter.notifyDataSetChanged();
            } else {
                String message = AppContextHolder.get().activity.getResources().getString(R.string.prompt_delete_fail)
                        + " ''" + name + "''";
                Toast.makeText(AppContextHolder.get().activity, message, Toast.LENGTH_SHORT).show();
            }
        } else {
            Uri uri = Uri.parse(item.path);
            DocumentFile file = DocumentFile.fromSingleUri(AppContextHolder.get().activity, uri);
            // The name is read before deleting so the toasts can still show it.
            String name = file.getName();
            if (file.delete()) {
                adapter.prefs.removeItem(item);
                String message = "''" + name + "'' "
                        + AppContextHolder.get().activity.getResources().getString(R.string.prompt_delete_success);
                adapter.items.remove(position);
                adapter.host.mediaAdapter.notifyDataSetChanged();
                // In URI mode, toasts are skipped once the activity is destroyed.
                if (!AppContextHolder.get().activity.isDestroyed()) {
                    Toast.makeText(AppContextHolder.get().activity, message, Toast.LENGTH_SHORT).show();
                }
            } else {
                String message = AppContextHolder.get().activity.getResources().getString(R.string.prompt_delete_fail)
                        + " ''" + name + "''";
                if (!AppContextHolder.get().activity.isDestroyed()) {
                    Toast.makeText(AppContextHolder.get().activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
}
