/*
 * Carries out one choice from a FileListAdapter row's action menu, passing the path to the next
 * step through the SelectionStore rather than through the Intent.
 */
package app.conversions;

import android.content.DialogInterface;
import android.content.Intent;

import grant.m4a.to.mp3.CutterActivity;
import grant.m4a.to.mp3.JoinerActivity;

import state.AppContextHolder;
import state.SelectionStore;

/**
 * Action menu handler for FileListAdapter rows. 0 adds the path and shows the conversion dialog,
 * 1 opens the cutter and 2 opens the joiner.
 */
public final class FragmentOptionsClickListener implements DialogInterface.OnClickListener {

    public FragmentOptionsClickListener(FileListAdapter adapter, String path) {
        this.adapter = adapter;
        this.path = path;
    }

    public final FileListAdapter adapter;
    public final String path;

    @Override
    public final void onClick(DialogInterface dialog, int position) {
        // An index outside 0 to 2 changes nothing and only falls through to the dismiss call.
        if(position != 0) {
            if(position != 1) {
                if(position == 2) {

                    // The path is appended without checking whether it is already selected, so it
                    // can appear twice in the store.
                    SelectionStore.getInstance().selectedPaths.add(path);
                    //Open joiner activity
                    this.adapter.fragment.startActivity(new Intent(this.adapter.fragment.getActivity(), JoinerActivity.class));
                }
            }else {

                SelectionStore.getInstance().selectedPaths.add(path);
                // The Intent carries no extras; the path travels only through the store entry
                // added just above.
                this.adapter.fragment.startActivity(new Intent(this.adapter.fragment.getActivity(), CutterActivity.class));
            }
        }else {

            SelectionStore.getInstance().selectedPaths.add(path);
            this.adapter.fragment.getClass();
            // The conversion dialog is opened through the shared activity's converter, not through
            // the fragment.
            AppContextHolder.getInstance().activity.converter.showDialog(1);
        }
        // Dismisses for every index, including ones that matched no branch.
        dialog.dismiss();
    }

}
