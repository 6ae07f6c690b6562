/*
 * Counts dialog dismissals in the shared DismissCounter singleton and shows the current activity's
 * ad on every third counted dismissal. The activity is read from the ActionOwner at dismiss time.
 * Three checks then run in turn, one each for BaseActivity, JoinerActivity and
 * BatchPickerActivity. Each check that matches an activity that is not destroyed shows its ad when
 * the count is 2, then advances the counter and wraps it back to 0.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import app.state.DismissCounter;
import grant.m4a.to.mp3.BaseActivity;
import grant.m4a.to.mp3.BatchPickerActivity;
import grant.m4a.to.mp3.JoinerActivity;

/**
 * Dismiss listener that shows an ad on every third dialog dismiss
 */
public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Its activity field is read fresh at each check, so a null activity at dismiss time skips all
     * three blocks.
     */
    public final ActionOwner owner;

    public ActivityDismissListener(ActionOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Activity activity;

        activity = owner.activity;
        if (activity != null && activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            if (!baseActivity.isDestroyed()) {
                // The ad check comes before the increment. Starting from 0, dismissals move the
                // count 0→1, then 1→2, then at 2 the ad shows and 2→3 resets it to 0.
                if (DismissCounter.getInstance().count == 2) {
                    if (baseActivity.adManager != null) {
                        baseActivity.adManager.show();
                    }
                }

                DismissCounter.getInstance().count++;
                if (DismissCounter.getInstance().count >= 3)
                    DismissCounter.getInstance().count = 0;
            }
        }

        activity = owner.activity;
        if (activity != null && activity instanceof JoinerActivity) {
            JoinerActivity joinerActivity = (JoinerActivity) activity;
            if (!joinerActivity.isDestroyed()) {
                if (DismissCounter.getInstance().count == 2) {
                    if (joinerActivity.adManager != null) {
                        joinerActivity.adManager.show();
                    }
                }

                DismissCounter.getInstance().count++;
                if (DismissCounter.getInstance().count >= 3)
                    DismissCounter.getInstance().count = 0;
            }
        }

        activity = owner.activity;
        if (activity != null && activity instanceof BatchPickerActivity) {
            BatchPickerActivity batchActivity = (BatchPickerActivity) activity;
            if (!batchActivity.isDestroyed()) {
                if (DismissCounter.getInstance().count == 2) {
                    if (batchActivity.adManager != null) {
                        batchActivity.adManager.show();
                    }
                }

                DismissCounter.getInstance().count++;
                if (DismissCounter.getInstance().count >= 3)
                    DismissCounter.getInstance().count = 0;
            }
        }
    }
}
