/*
 * Handles the button that leads to a store search for a player of the file's extension. The dialog
 * is dismissed first, unless the holder's activity is closing.
 */
package app.listeners;

import android.content.DialogInterface;

import common.StorageUtils;

public final class InstallViewerListener implements DialogInterface.OnClickListener {
    public final VideoPlayerHolder host;


    public InstallViewerListener(VideoPlayerHolder host) {
        this.host = host;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {

        if (!StorageUtils.isClosing(this.host.activity))
            dialog.dismiss();

        VideoPlayerHolder.openPlayStore(this.host);
    }
}
