package rating;

import android.app.Activity;
import android.app.AlertDialog;

import grant.m4a.to.mp3.BaseActivity;

/**
 * State of the rate-the-app prompt (prefs "apprater": dontshowagain, launch_count,
 * date_firstlaunch); ConversionsFragment decides when to show it.
 */
public final class AppRater {
    public static String appName;
    public static Activity activity;
    public long daysUntilPrompt;
    public long launchesUntilPrompt;
    public AlertDialog dialog;

    public AppRater(BaseActivity activity) {
        AppRater.activity = activity;
    }
}
