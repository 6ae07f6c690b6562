/*
 * Applies the language picked from a list. The chosen LanguageItem's code becomes the locale of
 * the activity's resource configuration, and the shared selection is cleared. The activity is then
 * finished and started again with its own intent so the new locale takes effect.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;

import common.LanguageItem;
import grant.m4a.to.mp3.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

import state.SelectionStore;

public final class LanguageSelectListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final ArrayList languages;

    @Override
    public final void onClick(DialogInterface dialog, int position) {
        dialog.dismiss();

        BaseActivity current = this.activity;
        // position indexes the languages list given to the constructor, so that list must follow
        // the same order as the dialog's items.
        String localeCode = ((LanguageItem) languages.get(position)).code;

        Resources resources = current.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = new Locale(localeCode);
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        // The selection is emptied before the restart.
        SelectionStore.getInstance().selectedPaths.clear();

        // Zero transitions are requested before finishing, after finishing and after restarting,
        // so the relaunch shows no animation.
        current.overridePendingTransition(0, 0);
        current.finish();
        current.overridePendingTransition(0, 0);
        // putExtra changes the activity's current intent in place and returns it, so the restart
        // carries the RESTART_APP marker.
        current.startActivity(current.getIntent().putExtra("RESTART_APP", "RESTART_APP"));
        current.overridePendingTransition(0, 0);
    }

    public LanguageSelectListener(BaseActivity activity, ArrayList languages) {
        this.activity = activity;
        this.languages = languages;
    }
}
