/*
 * Dialog button handler that only dismisses its dialog; it keeps no state and takes no other
 * action.
 */
package app.conversions;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
