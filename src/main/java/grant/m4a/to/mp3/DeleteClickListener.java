/*
 * Handles the delete button on one row of JoinerActivity's list. After a short hide-and-show of
 * the button, it looks up the entry's display name and asks for confirmation. Only the "yes"
 * answer passes the removal to RemoveDragViewListener, along with the same index and row view.
 * index is the entry's position in activity.files at the time the row was built.
 */
package grant.m4a.to.mp3;

import android.app.AlertDialog;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import common.StorageUtils;
import app.listeners.JoinerRemoveCancelListener;
import app.listeners.RemoveDragViewListener;
import app.paths.PathUtils;


/* Listener for delete button */
public final class DeleteClickListener implements View.OnClickListener {
	
	/* Parameters */
	public final JoinerActivity activity;
	/**
	 * The whole row view to remove, which is not the same as the delete button that gets clicked.
	 */
	public final View view;
	public final int index;
	
	public DeleteClickListener(int index, View view, JoinerActivity activity) {
		this.activity = activity;
		this.view = view;
		this.index = index;
	}
	
	@Override
	public void onClick(final View clickedView) {
		clickedView.setVisibility(View.INVISIBLE);
		clickedView.postDelayed(new Runnable() {
			@Override
			public void run() {
				clickedView.setVisibility(View.VISIBLE);
				if (index >= 0) {
					// If the list has shrunk since the row was built, the rows are rebuilt and no
					// prompt is shown; for example, index 3 with only 3 files left.
					if (index > activity.files.size() - 1) {
						activity.refreshFileList();
					}
					else {
						String filename;
						
						// A plain path gives its name directly; otherwise the entry is treated as
						// a content URI and its name comes from DocumentFile.
						if (StorageUtils.usesFilePaths()) {
							filename = PathUtils.getFileName(activity.files.get(index));
						}
						else {
							DocumentFile df = DocumentFile.fromSingleUri(activity, Uri.parse(activity.files.get(index)));
							filename = df.getName();
						}
						
						// The file name is escaped because the prompt is rendered as HTML
						String prompt = activity.getString(R.string.prompt_remove_1)+ " <b>''" + TextUtils.htmlEncode(String.valueOf(filename)) + "''</b> " +
								activity.getString(R.string.prompt_remove_2) + " ?";
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						// Not cancelable, so the dialog closes only through yes or no.
						builder.setCancelable(false)
								.setMessage(Html.fromHtml(prompt))
								.setNegativeButton(activity.getString(R.string.no), new
										JoinerRemoveCancelListener())
								.setPositiveButton(activity.getString(R.string.yes), new RemoveDragViewListener(index, view, activity)).create().show();
					}
				}
			}
		}, 50);
	}
}
