/*
 * Sets owner.sortOrder to 1 for the ascend button and 2 for descend, leaving it unchanged for
 * other ids. The new order applies at the next sort.
 */
package app.filelist;

import android.widget.RadioGroup;

import grant.m4a.to.mp3.R;

public final class SortOrderListener
    implements RadioGroup.OnCheckedChangeListener {

  public final FileListFragment owner;

  public SortOrderListener(FileListFragment fileListFragment) {
    this.owner = fileListFragment;
  }

  @Override
  public final void onCheckedChanged(RadioGroup radioGroup, int i) {
    if (i != R.id.ascend) {
      if (i == R.id.descend) {
        this.owner.sortOrder = 2;
      }
    } else {
      this.owner.sortOrder = 1;
    }
  }
}
