/*
 * Handles the convert-or-join choice for a group of files. Either item first appends the files to
 * the shared SelectionStore selection; item 0 then opens the activity's converter dialog and item
 * 1 starts JoinerActivity.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import grant.m4a.to.mp3.BaseActivity;
import grant.m4a.to.mp3.JoinerActivity;

import java.util.ArrayList;

import state.SelectionStore;

public final class ConvertJoinClickListener implements DialogInterface.OnClickListener {
    public final ArrayList files;
    public final BaseActivity activity;


    public ConvertJoinClickListener(BaseActivity activity, ArrayList files) {
        this.activity = activity;
        this.files = files;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // which is the list position, 0 for convert and 1 for join; any other value only dismisses
        // the dialog.
        switch (which) {
            case 0:
                // Files are appended to the selection, not replacing what is already there.
                SelectionStore.getInstance().selectedPaths.addAll(files);
                activity.converter.showDialog(1);
                break;
            case 1:
                SelectionStore.getInstance().selectedPaths.addAll(files);
                activity.startActivity(new Intent(activity, JoinerActivity.class));
                break;
            default:
                break;
        }
        dialog.dismiss();
    }
}
