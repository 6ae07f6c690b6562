package app.listeners;

import audio.SoundFile;
import grant.m4a.to.mp3.CutterActivity;

/**
 * Holds the cutter activity whose loadingDialog ProgressUpdater reads.
 */
public final class CutterProgressHost implements SoundFile.ProgressListener {
    public final CutterActivity activity;

    public CutterProgressHost(CutterActivity activity) {
        this.activity = activity;
    }
}
