/*
 * Makes a tap on the prompt's image act as the rate button, by running a new RateListener against
 * the dialog the rater holds.
 */
package rating;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

/**
 * A tap on the rating image rates like the Rate button.
 */
public final class RatingImageListener implements View.OnClickListener {
    public final AppRater rater;
    public final Activity activity;
    public final SharedPreferences.Editor editor;

    public RatingImageListener(AppRater rater, Activity activity, SharedPreferences.Editor editor) {
        this.rater = rater;
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        // rater.dialog is read at tap time, so it must be set by then; which is passed as 0 and
        // RateListener ignores it.
        new RateListener(activity, editor).onClick(rater.dialog, 0);
    }
}
