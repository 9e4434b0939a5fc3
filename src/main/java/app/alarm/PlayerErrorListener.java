package app.alarm;

import android.media.MediaPlayer;

/**
 * kind 0 listens to the sound preview's player, kind 1 to the ringing's. The error is reported as
 * handled, so the player doesn't also call its completion listener.
 */
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    public PlayerErrorListener(int kind) {
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return true;
    }
}
