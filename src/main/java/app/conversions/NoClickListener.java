/*
 * Closes the dialog without acting; it serves as the No answer of the batch removal prompt.
 */
package app.conversions;

import android.content.DialogInterface;

public final class NoClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

}
