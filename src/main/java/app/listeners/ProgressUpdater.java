/*
 * Runnable posted to the UI thread that writes one progress fraction to the cutter activity's
 * loading dialog, if one is open.
 */
package app.listeners;

import common.LoadingDialog;

public final class ProgressUpdater implements Runnable {
    public final CutterProgressHost host;
    public final double progress;

    public ProgressUpdater(CutterProgressHost host, double progress) {
        this.host = host;
        this.progress = progress;
    }

    @Override
    public final void run() {
        LoadingDialog loadingDialog = host.activity.loadingDialog;

        if (loadingDialog != null) {
            double d2 = 100;
            double d3 = progress;
            // The fraction is scaled to a whole percent by truncation; for example, 0.257 gives
            // 25, shown as 25% and 25/100.
            int percent = (int) (d2 * d3);
            loadingDialog.progressBar.setProgress(percent);
            loadingDialog.percentText.setText(percent + "%");
            loadingDialog.countText.setText(percent + "/100");
        }
    }
}
