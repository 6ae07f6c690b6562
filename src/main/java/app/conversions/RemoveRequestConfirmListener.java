package app.conversions;

import android.content.DialogInterface;
import android.widget.Toast;

import app.conversion.ConversionRequest;
import app.conversion.RequestStorage;
import state.AppContextHolder;
import grant.m4a.to.mp3.BaseActivity;
import grant.m4a.to.mp3.R;

import java.util.ArrayList;

/**
 * Runs the deletion once Yes is chosen. It removes the request from the stored queue and tells the
 * user.
 */
public final class RemoveRequestConfirmListener implements DialogInterface.OnClickListener {
    public final RequestListAdapter adapter;
    public final ConversionRequest request;
    public final int position;
    public final String name;

    public RemoveRequestConfirmListener(RequestListAdapter requestListAdapter, ConversionRequest conversionRequest, int i, String str) {
        this.adapter = requestListAdapter;
        this.request = conversionRequest;
        this.position = i;
        this.name = str;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        BaseActivity baseActivity = AppContextHolder.getInstance().activity;
        ConversionRequest conversionRequest = this.request;
        // Edits the queue reloaded from storage, not adapter.records, which this listener never
        // changes.
        ArrayList<ConversionRequest> loadRequests = RequestStorage.loadRequests(baseActivity);
        for (int i2 = 0; i2 < loadRequests.size(); i2++) {
            ConversionRequest conversionRequest2 = loadRequests.get(i2);
            // A match needs every field equal, ignoring case. Only the first match is removed, so
            // an identical duplicate stays queued, and with no match the queue is saved unchanged.
            if (conversionRequest2.srcFilePaths.equalsIgnoreCase(conversionRequest.srcFilePaths) && conversionRequest2.bitrates.equalsIgnoreCase(conversionRequest.bitrates) && conversionRequest2.fileName.equalsIgnoreCase(conversionRequest.fileName) && conversionRequest2.destinationFilePaths.equalsIgnoreCase(conversionRequest.destinationFilePaths) && conversionRequest2.sampleRates.equalsIgnoreCase(conversionRequest.sampleRates) && conversionRequest2.audioChannels.equalsIgnoreCase(conversionRequest.audioChannels) && ConversionRequest.actionName(conversionRequest2.requestType).equalsIgnoreCase(ConversionRequest.actionName(conversionRequest.requestType)) && ConversionRequest.formatName(conversionRequest2.extensions).equalsIgnoreCase(ConversionRequest.formatName(conversionRequest.extensions)) && String.valueOf(conversionRequest2.quality).equalsIgnoreCase(String.valueOf(conversionRequest.quality))) {
                loadRequests.remove(i2);
                break;
            }
        }
        RequestStorage.saveRequests(baseActivity, loadRequests);
        this.adapter.host.updateQueueCard();
        // Scrolls to the row above the deleted position.
        this.adapter.recyclerView.getLayoutManager().scrollToPosition(this.position - 1);
        String sb = "''" + this.name + "'' " + AppContextHolder.getInstance().activity.getResources().getString(R.string.prompt_delete_success);
        // Shows no toast once the host's activity is destroyed. The deletion is already saved by
        // then.
        if (this.adapter.host.getActivity().isDestroyed()) {
            return;
        }
        Toast.makeText(AppContextHolder.getInstance().activity, sb, Toast.LENGTH_SHORT).show();
    }
}
