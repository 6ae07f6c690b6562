/*
 * On a dialog click, dismisses the dialog, drops the file at index from the joiner's list and
 * removes its drag view from the container. It then refreshes the list one second later through a
 * Handler on the calling thread.
 */
package app.listeners;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import grant.m4a.to.mp3.JoinerActivity;

public final class RemoveDragViewListener implements DialogInterface.OnClickListener {
    public final JoinerActivity activity;
    public final int index;
    public final View dragView;

    public RemoveDragViewListener(int index, View dragView, JoinerActivity activity) {
        this.activity = activity;
        this.index = index;
        this.dragView = dragView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        dialog.dismiss();

        // An out-of-range index leaves files untouched, yet the drag view is still removed.
        if (index < activity.files.size())
            activity.files.remove(index);

        activity.container.removeDragView(dragView);
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                activity.refreshFileList();
            }
        }, 1000);
    }

}
