/*
 * One Runnable type serves two delayed stops and picks its owner's class from kind. The owner is
 * cast on every run, so owner and kind must be passed as a matching pair.
 */
package alarm;

import com.galnoren.galnoren_client.MainActivity;
import com.galnoren.galnoren_client.WakeAlarmService;

/**
 * kind 0 ends MainActivity's sound preview; kind 1 ends WakeAlarmService's ringing after its 10
 * minutes.
 */
public final class StopRunnable implements Runnable {

    private final Object owner;

    private final int kind;

    public StopRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            ((MainActivity) this.owner).stopSound();
            return;
        }
        // Any kind other than 0 takes this path. The service stops its player and removes its
        // notification before it asks to be stopped.
        WakeAlarmService service = (WakeAlarmService) this.owner;
        service.stopAlarm();
        service.cancelNotification();
        service.stopSelf();
    }
}
