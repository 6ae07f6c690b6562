/*
 * Removes the confirmed entry from the BatchPickerActivity's selectedFiles, refreshes the list and
 * the button state, scrolls near the removed row and shows a toast naming the file.
 */
package app.conversions;

import android.content.DialogInterface;
import android.widget.Toast;

import grant.m4a.to.mp3.BatchPickerActivity;
import grant.m4a.to.mp3.R;

import state.AppContextHolder;

public final class BatchRemoveConfirmListener implements android.content.DialogInterface.OnClickListener {


    public BatchRemoveConfirmListener(BatchPickerAdapter adapter, int position, String name) {
        this.adapter = adapter;
        this.position = position;
        this.name = name;
    }

    public final int position;
    public final BatchPickerAdapter adapter;
    public final String name;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        BatchPickerActivity activity = adapter.activity;
        int index = position;
        activity.selectedFiles.remove(index);
        activity.adapter.notifyDataSetChanged();
        activity.updateButtonVisibility();
        // Scrolls to the row before the removed one; for example, removing index 3 scrolls to
        // index 2.
        adapter.recycler.getLayoutManager().scrollToPosition(position - 1);
        String message = "''" + name + "''" + " " + AppContextHolder.getInstance().activity.getResources().getString(R.string.prompt_delete_success);
        // The list has already changed at this point; a destroyed activity only skips the toast.
        if(adapter.activity.isDestroyed()){
            return;
        }
        Toast.makeText(AppContextHolder.getInstance().activity, message, Toast.LENGTH_SHORT).show();
    }
}
