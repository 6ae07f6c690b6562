/*
 * Handles the prompt's don't-ask button: it commits dontshowagain to the apprater preferences
 * through the activity last stored by AppRater, then closes the dialog.
 */
package rating;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Never shows the prompt again.
 */
public final class DontAskListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppRater.activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putBoolean("dontshowagain", true).commit();
        dialog.dismiss();
    }
}
