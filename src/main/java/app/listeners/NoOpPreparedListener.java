package app.listeners;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * A no-op prepared listener for ExoMedia player initialization
 */
public final class NoOpPreparedListener implements OnPreparedListener {
    /**
     * setOnPreparedListener needs a listener, and nothing has to happen once the media is ready.
     */
    @Override
    public final void onPrepared() {
        // No operation
    }
}
