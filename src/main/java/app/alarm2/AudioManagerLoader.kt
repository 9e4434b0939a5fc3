/*
 * Runs on another thread to fill a shared static. The caller must block on the same
 * ConditionVariable, which opens only after the assignment, to see the field set.
 */
package app.alarm2

import android.content.Context
import android.media.AudioManager
import androidx.media3.common.util.ConditionVariable

/**
 * Loads the AudioManager into WakeAlarmUtils.audioManager off the calling thread, then opens the
 * condition that the caller waits on.
 */
class AudioManagerLoader(
    private val context: Context,
    private val condition: ConditionVariable
) : Runnable {
    override fun run() {
        WakeAlarmUtils.audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        condition.open()
    }
}
