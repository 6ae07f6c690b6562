package dialogs;

import android.content.DialogInterface;

import grant.m4a.to.mp3.CutterActivity;

/**
 * Cancel button of the cutter's loading dialog. Loading stops showing its result; action 1 also
 * closes the cutter.
 */
public final class CancelButtonListener implements DialogInterface.OnClickListener {
    public final CutterActivity activity;
    public final int action;

    public CancelButtonListener(CutterActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.isLoading = false;
        if (action == 1)
            activity.finish();
    }
}
