/*
 * Carries out the convert, cut or join choice from the folder-list menu built by
 * FileOptionsClickListener, putting the path into SelectionStore before each action.
 */
package app.conversions;

import android.content.DialogInterface;
import android.content.Intent;

import grant.m4a.to.mp3.CutterActivity;
import grant.m4a.to.mp3.JoinerActivity;

import state.AppContextHolder;
import state.SelectionStore;

public final class OptionsItemClickListener implements DialogInterface.OnClickListener {

    public OptionsItemClickListener(FolderFilesAdapter adapter, String path) {
        this.adapter = adapter;
        this.path = path;
    }

    public final FolderFilesAdapter adapter;
    public final String path;

    @Override
    public final void onClick(DialogInterface dialog, int position) {
        // The indices follow FileOptionsClickListener's items, 0 convert, 1 cut and 2 join; any
        // other index only dismisses.
        if(position != 0) {
            if(position != 1) {
                if(position == 2) {

                    SelectionStore.getInstance().selectedPaths.add(path);
                    //Open joiner activity
                    adapter.fragment.startActivity(new Intent(adapter.fragment.getActivity(), JoinerActivity.class));
                }
            }else {

            // The path is appended without a presence check, so a path already selected by
            // checkbox appears twice.
            SelectionStore.getInstance().selectedPaths.add(path);
                adapter.fragment.startActivity(new Intent(adapter.fragment.getActivity(), CutterActivity.class));
            }
        }else {

            SelectionStore.getInstance().selectedPaths.add(path);
                adapter.fragment.getClass();
                // Conversion goes through the shared activity's converter, not through the
                // fragment.
                AppContextHolder.getInstance().activity.converter.showDialog(1);
            }
        // Reached for every index.
        dialog.dismiss();
    }

}
