/*
 * Handles the prompt's rate button: it commits dontshowagain through the editor the caller
 * supplies, opens the rating target via AppUtils.rateApp, then dismisses the dialog.
 */
package rating;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.util.AppUtils;

/**
 * Opens the store page and never shows the prompt again.
 */
public final class RateListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final SharedPreferences.Editor editor;

    public RateListener(Activity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The flag is committed before leaving for the store page, so the prompt stays off even if
        // the app is not resumed.
        editor.putBoolean("dontshowagain", true).commit();
        AppUtils.rateApp(activity);
        dialog.dismiss();
    }
}
