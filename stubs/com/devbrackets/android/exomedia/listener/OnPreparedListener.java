// Stand-in for ExoMedia's OnPreparedListener: told when the AudioPlayer stand-in's media is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
