package common;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import grant.m4a.to.mp3.R;

/**
 * Progress dialog: a message, a 0-100 bar, "NN%" and "NN/100". The owner sets up builder and
 * assigns dialog from builder.create().
 */
public final class LoadingDialog {
    public final TextView messageView;
    public final ProgressBar progressBar;
    public final TextView percentText;
    public final TextView countText;
    public final AlertDialog.Builder builder;
    public AlertDialog dialog;

    public LoadingDialog(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_loading, null);
        messageView = view.findViewById(R.id.loading_message);
        progressBar = view.findViewById(R.id.loading_progress);
        percentText = view.findViewById(R.id.loading_percent);
        countText = view.findViewById(R.id.loading_count);
        builder = new AlertDialog.Builder(activity).setView(view);
    }

    // Safe from any thread: Dialog.dismiss posts to the dialog's own thread.
    public final void dismiss() {
        dialog.dismiss();
    }
}
