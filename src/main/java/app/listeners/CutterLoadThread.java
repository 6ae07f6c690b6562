/*
 * Loads an audio file for the cutter screen on a background thread and hands UI work back to the
 * main thread through the activity's handler or runOnUiThread. SoundFile.create decodes the file
 * and reports progress to the host listener. A null result leads to an extension error dialog and
 * an exception leads to a read error dialog. Success leads to player setup, an ad and, while the
 * activity's isLoading flag is set, the waveform display. Results are written into public fields
 * of CutterActivity, which the posted runnables then read.
 */
package app.listeners;

import android.net.Uri;
import android.text.Html;
import android.view.View;

import audio.SoundFile;
import grant.m4a.to.mp3.CutterActivity;
import grant.m4a.to.mp3.R;

import java.util.Locale;

public final class CutterLoadThread extends Thread {
    public final CutterActivity activity;
    public final SoundFile.ProgressListener loadCallback;

    public CutterLoadThread(CutterActivity activity, CutterProgressHost host) {
        this.activity = activity;
        loadCallback = host;
    }

    @Override
    public final void run() {
        try {
            activity.soundFile = SoundFile.create(activity.audioFile.getAbsolutePath(), loadCallback);
            if (activity.soundFile == null) {
                activity.loadingDialog.dismiss();
                String name = activity.audioFile.getName().toLowerCase(Locale.getDefault());
                // The last dot-separated part is reported as the extension, so "song.abc" yields
                // "abc", while "song" has only one part and gets the no-extension message.
                String[] components = name.split("\\.");
                final String message;
                if (components.length < 2) {
                    message = activity.getResources().getString(R.string.no_extension_error);
                } else
                    message = activity.getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];

                final Runnable errorRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        activity.showErrorDialog(message);
                    }
                };
                activity.handler.post(errorRunnable);
                return;
            } else
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (activity.audioUri != null && activity.audioPlayer != null) {
                            activity.audioPlayer.setMedia(Uri.parse(activity.audioUri));
                            activity.audioPlayer.setOnPreparedListener(new NoOpPreparedListener());
                        }

                        if (activity.adManager != null)
                            activity.adManager.show();
                    }
                });

        } catch (final Exception exception) {
            if (activity.loadingDialog != null)
                activity.loadingDialog.dismiss();

            exception.printStackTrace();
            // Kept on the activity so the UI-thread runnable can read it.
            activity.labelText = exception.toString();
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    activity.infoView.setText(activity.labelText);
                }
            });

            final Runnable errorRunnable = new Runnable() {
                @Override
                public final void run() {
                    activity.showErrorDialog(activity.getResources().getText(R.string.read_error));
                }
            };
            activity.handler.post(errorRunnable);
            return;
        }

        // This is reached only on success, since both failure paths return early.
        activity.loadingDialog.dismiss();

        if (activity.isLoading) {
            final Runnable displayRunnable = new Runnable() {
                @Override
                public final void run() {
                    activity.waveformView.setSoundFile(activity.soundFile);
                    activity.waveformView.applyDensity(activity.density);
                    // maxOffset is the waveform's width in pixels at the current zoom level.
                    activity.maxOffset = activity.waveformView.levelLengths[activity.waveformView.zoomLevel];
                    // -1 marks that no pixel range is shown yet, and the drag, offset and fling
                    // values start from zero for the new file.
                    activity.shownStartPixel = -1;
                    activity.shownEndPixel = -1;
                    activity.isDragging = false;
                    activity.currentOffset = 0;
                    activity.targetOffset = 0;
                    activity.flingVelocity = 0;

                    // The initial selection spans the first 15 seconds; for a waveform shorter
                    // than that, endPixel is clamped to maxOffset, the full width.
                    activity.startPixel = activity.waveformView.secondsToPixels(0.0);
                    activity.endPixel = activity.waveformView.secondsToPixels(15.0);

                    if (activity.endPixel > activity.maxOffset)
                        activity.endPixel = activity.maxOffset;

                    // Builds an HTML summary of format, bitrate in kbps, sample rate in Hz and
                    // duration, with bold labels taken from string resources. Html.fromHtml below
                    // turns the tags into styled text.
                    activity.infoText = new StringBuilder("<b>").append(activity.getString(R.string.format_text)).append(" </b>").append(activity.soundFile.format.toUpperCase(Locale.getDefault())).append("<br><b>").append(activity.getString(R.string.bitrate_text)).append(" </b>").append(activity.soundFile.bitrate).append(" kbps<br><b>").append(activity.getString(R.string.sample_rate_text)).append(" </b>").append(activity.soundFile.sampleRate).append(" Hz<br><b>").append(activity.getString(R.string.duration_text)).append(" </b>").append(activity.formatTime(activity.maxOffset)).append(" ").append(activity.getResources().getString(R.string.time_seconds)).toString();
                    activity.infoView.setText(Html.fromHtml(activity.infoText));
                    activity.updateDisplay();
                    activity.findViewById(R.id.holder).setVisibility(View.VISIBLE);
                }
            };

            activity.handler.post(displayRunnable);
        }
    }
}
