/*
 * Dismisses the dialog whatever button index it receives; it serves as the cancel button of the
 * folder-list action menu.
 */
package app.conversions;

public final class ActionMenuCancelListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
