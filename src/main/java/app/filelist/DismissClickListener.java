/*
 * Closes the dialog whose button was clicked, whichever button it was.
 */
package app.filelist;

import android.content.DialogInterface;

public final class DismissClickListener
    implements DialogInterface.OnClickListener {

  public DismissClickListener() {
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
  }
}
