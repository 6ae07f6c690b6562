/*
 * Handles the sort dialog's confirm button. It dismisses the dialog, calls advanceAdCounter on the
 * activity, and starts a SortTask on the thread pool over the current adapter's list. A sort
 * starts only when an adapter with a non-null list exists and owner.sortTask is null, so confirms
 * made while a sort is pending are ignored.
 */
package app.filelist;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.conversions.FileListAdapter;
import state.AppContextHolder;
import grant.m4a.to.mp3.R;

public final class SortConfirmListener
    implements DialogInterface.OnClickListener {

  public final FileListFragment owner;

  public SortConfirmListener(FileListFragment fileListFragment) {
    this.owner = fileListFragment;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
    if (AppContextHolder.get().activity != null) {
      AppContextHolder.get().activity.advanceAdCounter();
    }
    RecyclerView recyclerView = this.owner.recyclerView;
    if (recyclerView != null && recyclerView.getAdapter() != null) {
      FileListAdapter fileListAdapter =
          (FileListAdapter) this.owner.recyclerView.getAdapter();
      if (fileListAdapter != null && fileListAdapter.paths != null && this.owner.sortTask == null) {
        // Storing the returned task here blocks further sorts until SortTask.onPostExecute clears
        // the field.
        this.owner.sortTask = (FileListFragment.SortTask) this.owner.new SortTask(
            fileListAdapter.paths,
            fileListAdapter,
            (ProgressBar) this.owner.rootView.findViewById(R.id.loading)).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            new String[0]);
      }
    }
  }
}
