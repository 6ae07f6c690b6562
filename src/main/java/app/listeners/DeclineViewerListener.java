/*
 * Dialog button handler tied to a VideoPlayerHolder, whose activity field is read at each click
 * rather than at construction.
 */
package app.listeners;

import android.content.DialogInterface;

import common.StorageUtils;

/**
 * Only dismisses, and only while the activity is not closing.
 */
public final class DeclineViewerListener implements DialogInterface.OnClickListener {
    public final VideoPlayerHolder host;

    public DeclineViewerListener(VideoPlayerHolder host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {

        // While StorageUtils reports the activity closing, this button does nothing at all.
        if (!StorageUtils.isClosing(this.host.activity))
            dialogInterface.dismiss();
    }
}
