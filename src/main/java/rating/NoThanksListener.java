package rating;

import android.content.DialogInterface;

/**
 * Closes the prompt; it may come back later.
 */
public final class NoThanksListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
