/*
 * Only dismisses the dialog; nothing else changes, whichever button is pressed.
 */
package app.listeners;

import android.content.DialogInterface;

public final class JoinerRemoveCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int button) {
        dialog.dismiss();
    }
}
