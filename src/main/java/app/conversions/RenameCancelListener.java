/*
 * Dismisses the dialog it is set on, used as renameFile's cancel button, with no other effect.
 */
package app.conversions;

import android.content.DialogInterface;

public final class RenameCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }
}
