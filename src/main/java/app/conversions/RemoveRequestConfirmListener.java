/*
 * Removes one conversion request from the stored queue once the user confirms. It dismisses the
 * dialog, loads the queue from RequestStorage, drops the first entry matching the request and
 * saves the queue. It then asks the host to update its queue card and scrolls the list. A toast
 * with the file name follows unless the host's activity is destroyed.
 */
package app.conversions;

import android.content.DialogInterface;
import android.widget.Toast;

import app.conversion.ConversionRequest;
import app.conversion.RequestStorage;
import state.AppContextHolder;
import grant.m4a.to.mp3.BaseActivity;
import grant.m4a.to.mp3.R;

import java.util.ArrayList;

public final class RemoveRequestConfirmListener implements DialogInterface.OnClickListener {
    public final RequestListAdapter adapter;
    public final ConversionRequest request;
    public final int position;
    public final String name;

    public RemoveRequestConfirmListener(RequestListAdapter adapter, ConversionRequest request, int position, String name) {
        this.adapter = adapter;
        this.request = request;
        this.position = position;
        this.name = name;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        BaseActivity baseActivity = AppContextHolder.getInstance().activity;
        // The persisted queue is searched instead of adapter.records, so the match is by field
        // values, not by position.
        ArrayList<ConversionRequest> queue = RequestStorage.loadRequests(baseActivity);
        for (int index = 0; index < queue.size(); index++) {
            ConversionRequest queued = queue.get(index);
            // Every field must match ignoring case, with action, format and quality compared as
            // their display strings. Only the first match is removed, so two identical requests
            // need two deletions; with no match, the queue is saved unchanged.
            if (queued.srcFilePaths.equalsIgnoreCase(request.srcFilePaths) && queued.bitrates.equalsIgnoreCase(request.bitrates) && queued.fileName.equalsIgnoreCase(request.fileName) && queued.destinationFilePaths.equalsIgnoreCase(request.destinationFilePaths) && queued.sampleRates.equalsIgnoreCase(request.sampleRates) && queued.audioChannels.equalsIgnoreCase(request.audioChannels) && ConversionRequest.actionName(queued.requestType).equalsIgnoreCase(ConversionRequest.actionName(request.requestType)) && ConversionRequest.formatName(queued.extensions).equalsIgnoreCase(ConversionRequest.formatName(request.extensions)) && String.valueOf(queued.quality).equalsIgnoreCase(String.valueOf(request.quality))) {
                queue.remove(index);
                break;
            }
        }
        RequestStorage.saveRequests(baseActivity, queue);
        this.adapter.host.updateQueueCard();
        this.adapter.recyclerView.getLayoutManager().scrollToPosition(this.position - 1);
        String message = "''" + this.name + "'' " + AppContextHolder.getInstance().activity.getResources().getString(R.string.prompt_delete_success);
        if (this.adapter.host.getActivity().isDestroyed()) {
            return;
        }
        Toast.makeText(AppContextHolder.getInstance().activity, message, Toast.LENGTH_SHORT).show();
    }
}
