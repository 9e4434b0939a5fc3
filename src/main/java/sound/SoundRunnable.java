/*
 * Each run reads the player and the step counter from the service's fields, so the service owns
 * that state and the ramp sees any reset it makes. The runnable runs on whichever thread
 * service.handler serves.
 */
package sound;

import android.media.MediaPlayer;

import com.galnoren.galnoren_client.WakeAlarmService;

/**
 * The ringing's volume ramp: each run raises the player's volume one step from 0.35 towards full
 * and posts itself again every second until full. Nothing happens once the player is gone.
 */
public final class SoundRunnable implements Runnable {

    private final WakeAlarmService service;

    public SoundRunnable(WakeAlarmService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        MediaPlayer mediaPlayer = this.service.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }
        // For example, an increment that gives step 4 sets the volume to 0.35 + 0.2 = 0.55. The
        // cap and the check below end the ramp once the volume reaches 1.
        this.service.volumeStep++;
        float volume = Math.min(1.0f, 0.35f + this.service.volumeStep * 0.05f);
        try {
            mediaPlayer.setVolume(volume, volume);
        } catch (Exception unused) {
            // If setVolume throws, the ramp stops here without being posted again.
            return;
        }
        if (volume < 1.0f) {
            // Posting this same instance means one object drives the whole ramp.
            this.service.handler.postDelayed(this, 1000L);
        }
    }
}
