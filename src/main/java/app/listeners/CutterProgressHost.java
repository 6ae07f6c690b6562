package app.listeners;

import audio.SoundFile;
import grant.m4a.to.mp3.CutterActivity;

/**
 * Holds the cutter activity whose loadingDialog ProgressUpdater reads, and posts a ProgressUpdater
 * to the UI thread for each progress report.
 */
public final class CutterProgressHost implements SoundFile.ProgressListener {
    public final CutterActivity activity;

    public CutterProgressHost(CutterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void reportProgress(double fraction) {
        activity.runOnUiThread(new ProgressUpdater(this, fraction));
    }
}
