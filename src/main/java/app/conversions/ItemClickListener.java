/*
 * Opens the player dialog for a conversion item when its play button is tapped. The button is
 * hidden; 50 ms later it is shown again and AppUtils.showPlayerDialog receives item.path as it
 * stands at that moment, so a finished rename is picked up.
 */
package app.conversions;

import android.view.View;


import app.util.AppUtils;
import model.ConversionItem;
import state.AppContextHolder;

public final class ItemClickListener implements View.OnClickListener {
    public final ConversionItem item;

    public ItemClickListener(ConversionItem item) {
        this.item = item;
    }

    @Override
    public void onClick(final View view) {
       view.setVisibility(View.INVISIBLE);
       view.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        AppUtils.showPlayerDialog(AppContextHolder.get().activity, item.path);
                    }
                }
                , 50);


    }
}
