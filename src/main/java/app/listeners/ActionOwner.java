package app.listeners;

import android.app.Activity;

/**
 * What ActivityDismissListener needs of its owner: the activity the dialog belongs to.
 */
public class ActionOwner {
    public Activity activity;
}
