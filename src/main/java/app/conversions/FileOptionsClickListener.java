/*
 * Opens the convert, cut and join menu for one folder-list file. Taps are ignored while the shared
 * activity is busy. Otherwise the card flickers for 50 ms and a dialog is built whose item choices
 * go, with this path, to OptionsItemClickListener.
 */
package app.conversions;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import grant.m4a.to.mp3.R;

import state.AppContextHolder;

public final class FileOptionsClickListener implements View.OnClickListener {

    public final FolderFilesAdapter adapter;
    public final String path;
    public FileOptionsClickListener(FolderFilesAdapter adapter, String path) {
        this.adapter = adapter;
        this.path = path;
    }

    @Override
    public final void onClick(final View view) {
        this.adapter.fragment.getClass();
        // While busy is set, the tap does nothing at all, not even the flicker.
        if (AppContextHolder.getInstance().activity.busy) {
            return;
        }
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            public final void run() {
                view.setVisibility(View.VISIBLE);
                // Offer convert, cut and join for the tapped file
                String[] items = {AppContextHolder.getInstance().activity.getString(R.string.convert_1),
                        AppContextHolder.getInstance().activity.getString(R.string.cut),
                        AppContextHolder.getInstance().activity.getString(R.string.join)};
                AlertDialog.Builder builder = new AlertDialog.Builder(AppContextHolder.getInstance().activity);
                // The item order gives the indices 0 convert, 1 cut and 2 join, which
                // OptionsItemClickListener relies on.
                builder.setItems(items, new OptionsItemClickListener(adapter, path))
                        .setPositiveButton(R.string.cancel, new ActionMenuCancelListener());
                Dialog dialog = builder.create();
                // The busy check ran before the delay and is not repeated here; only a destroyed
                // activity stops the dialog.
                if (!AppContextHolder.getInstance().activity.isDestroyed()) {
                    dialog.show();
                }
            }
            }, 50L);
    }
}
