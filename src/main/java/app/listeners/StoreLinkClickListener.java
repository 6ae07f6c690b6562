/*
 * Handles the go-to-store button: it dismisses the dialog unless the activity is closing, then
 * opens a store search for the holder's file extension.
 */
package app.listeners;

import android.content.DialogInterface;

import common.StorageUtils;

public final class StoreLinkClickListener implements DialogInterface.OnClickListener {
    public final VideoPlayerHolder host;

    public StoreLinkClickListener(VideoPlayerHolder host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        if (!StorageUtils.isClosing(host.activity))
            dialog.dismiss();

        VideoPlayerHolder.openPlayStore(this.host);
    }
}
