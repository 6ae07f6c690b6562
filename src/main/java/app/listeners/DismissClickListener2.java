package app.listeners;

import android.content.DialogInterface;

/**
 * Button listener whose only effect is closing the dialog.
 */
public final class DismissClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int button) {
        dialog.dismiss();
    }
}
