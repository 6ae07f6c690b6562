/*
 * Clears the owning settings dialog's reference once the dialog closes, so callbacks such as
 * FolderPickCallback see null and skip updating it.
 */
package app.conversion;

import android.content.DialogInterface;

// Listener
public final class DialogDismissHandler implements DialogInterface.OnDismissListener {

    public final ConversionSettingsDialog owner;

    public DialogDismissHandler(ConversionSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.dialog = null;
    }
}
