// Stand-in for ExoMedia's OnCompletionListener: told when the AudioPlayer stand-in reaches the end of its media.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
