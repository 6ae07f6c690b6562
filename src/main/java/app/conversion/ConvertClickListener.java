package app.conversion;

import android.view.View;
import android.widget.Spinner;

import app.media.AdHelper;

import grant.m4a.to.mp3.R;
import grant.m4a.to.mp3.core.RequestService;

import java.util.ArrayList;

import state.ResumeState;
import state.SelectionStore;

/**
 * Queues one conversion request per selected file with the dialog's format, quality and output
 * folder, then clears the selection and shows the conversions tab.
 */
public final class ConvertClickListener implements View.OnClickListener {

    public final ConversionSettingsDialog owner;

    public ConvertClickListener(ConversionSettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Act after a short delay
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);

                // Without a folder (content-URI mode, none chosen yet) the folder choice opens
                // instead.
                if (owner.selectedPath == null) {
                    owner.selectedPath = AudioCutTask.defaultFolder(owner.activity);
                }
                if (owner.selectedPath == null) {
                    AdHelper.requestAccess(owner.activity, new StorageChoiceListener(owner));
                    return;
                }

                // The custom spinner values are stored for every request; the service uses them
                // only for custom quality (5).
                ArrayList<ConversionRequest> requests = new ArrayList<>();
                for (String path : SelectionStore.get().selectedPaths) {
                    ConversionRequest request = RequestService.newRequest(1, path, owner.selectedPath, owner.formatCode,
                            RequestService.displayName(owner.activity, path, true));
                    request.quality = owner.qualityMode;
                    request.bitrates = ((Spinner) owner.dialog.findViewById(R.id.bitrate)).getSelectedItem().toString();
                    request.sampleRates = ((Spinner) owner.dialog.findViewById(R.id.frequency)).getSelectedItem().toString();
                    request.audioChannels = ((Spinner) owner.dialog.findViewById(R.id.channel)).getSelectedItem().toString();
                    requests.add(request);
                }
                RequestService.queue(owner.activity, requests);

                owner.dialog.dismiss();
                SelectionStore.get().selectedPaths.clear();
                // The main screen switches tabs now; from the batch screen the main screen does
                // it when it resumes.
                if (owner.baseActivity != null) {
                    owner.baseActivity.updateSelectionUi();
                    owner.baseActivity.showConversionsTab();
                } else {
                    ResumeState.requestConversionsTab();
                    owner.batchActivity.finish();
                }
            }
        }, 100L);
    }
}
