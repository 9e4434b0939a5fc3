/*
 * Swallows every MediaPlayer error: onError ignores what and extra and always returns true,
 * whichever player it is attached to.
 */
package app.alarm;

import android.media.MediaPlayer;

/**
 * Listens to the sound preview's player and the ringing's. The error is reported as handled, so
 * the player doesn't also call its completion listener.
 */
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return true;
    }
}
