/*
 * Maps the checked sort-column button to owner.sortBy: name 1, date 2, size 3. Any other id leaves
 * it unchanged. Nothing is re-sorted here; the next SortTask reads the value.
 */
package app.filelist;

import android.widget.RadioGroup;

import grant.m4a.to.mp3.R;

public final class SortByListener
    implements RadioGroup.OnCheckedChangeListener {

  public final FileListFragment owner;

  public SortByListener(FileListFragment fileListFragment) {
    this.owner = fileListFragment;
  }

  @Override
  public final void onCheckedChanged(RadioGroup radioGroup, int i) {
    if (i != R.id.date) {
      if (i != R.id.name) {
        if (i == R.id.size) {
          this.owner.sortBy = 3;
        }
      } else {
        this.owner.sortBy = 1;
      }
    } else {
      this.owner.sortBy = 2;
    }
  }
}
