/*
 * Filters picked document URIs down to existing files whose name ends in a supported extension. It
 * then opens BatchPickerActivity with the remaining URIs under the "FILES" extra. When none
 * remain, a wrong-file message is shown unless the activity is already destroyed.
 */
package app.filelist;

import android.content.Intent;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import common.MessageHelper;
import app.media.FilePicker;
import state.AppContextHolder;
import grant.m4a.to.mp3.BatchPickerActivity;
import grant.m4a.to.mp3.R;

import java.util.ArrayList;
import java.util.Locale;

public final class FilePickCallback implements FilePicker.Callback {
  @Override
  public final void onFilesPicked(ArrayList<String> uriList) {
    ArrayList<String> tempList = new ArrayList<>();
    for (String uriString : uriList) {
      Uri uri = Uri.parse(uriString);
      DocumentFile documentFile = DocumentFile.fromSingleUri(AppContextHolder.get().activity, uri);
      // URIs that DocumentFile cannot resolve, or that no longer exist, are dropped without a
      // message.
      if (documentFile != null && documentFile.exists()) {
        String fallbackName = "";
        String name =
            documentFile.getName() == null ? fallbackName : documentFile.getName();
        // Keep only files whose name ends with one of the supported extensions.
        int matched = 0;
        // Example: "Song.M4A" lowercases to "song.m4a" and ends with ".m4a", so it is kept.
        // "song.m4a.mp3" is dropped. The loop checks all four extensions without stopping early.
        for (int index = 0; index < 4; index++) {
          StringBuilder sb = new StringBuilder();
          sb.append(".");
          sb.append(FileListFragment.AUDIO_EXTENSIONS[index]);
          if (name.toLowerCase(Locale.getDefault()).endsWith(sb.toString())) {
            matched = 1;
          }
        }
        if (matched != 0) {
          tempList.add(uriString);
        }
      }
    }
    if (tempList.size() > 0) {
      AppContextHolder.get().activity.startActivity(
          new Intent(AppContextHolder.get().activity, BatchPickerActivity.class).putExtra(
              "FILES",
              tempList));
    } else if (!AppContextHolder.get().activity.isDestroyed()) {
      MessageHelper.show(
          AppContextHolder.get().activity,
          AppContextHolder.get().activity.getString(R.string.prompt_wrong_file));
    }
  }
}
