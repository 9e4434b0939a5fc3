/*
 * Clears both the sound URI and its audio attributes so the channel stays silent. Call this before
 * the channel is registered.
 */
package platform;

import android.app.NotificationChannel;

public final class ChannelConfig {

    /**
     * The service's channel plays no sound; the alarm channel and MediaPlayer make the noise.
     */
    public static void apply(NotificationChannel channel) {
        channel.setSound(null, null);
    }
}
