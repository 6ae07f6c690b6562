/*
 * Starts a rename from a row's rename button. The button is hidden and, 50 ms later, shown again.
 * Then file-path mode calls ConversionsAdapter.renameFileInPlace and URI mode calls renameFile for
 * the captured item. The mode is checked when the delayed step runs, not when the listener is
 * built.
 */
package app.conversions;

import android.view.View;


import model.ConversionItem;
import common.StorageUtils;

public final class RenameClickListener implements View.OnClickListener {
    public final ConversionsAdapter adapter;
    public final ConversionItem item;
    public final int position;

    public RenameClickListener(ConversionsAdapter adapter, ConversionItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(final View view) {
       view.setVisibility(View.INVISIBLE);
       view.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        if (StorageUtils.usesFilePaths()) {
                            adapter.renameFileInPlace(item);
                        } else {
                            adapter.renameFile(item);
                        }
                    }
                }
                , 50);

    }
}
