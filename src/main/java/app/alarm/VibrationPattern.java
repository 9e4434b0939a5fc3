/*
 * A plain holder with no checks. Both lists are kept by reference, and index i of one list pairs
 * with index i of the other.
 */
package app.alarm;

import java.util.ArrayList;

/**
 * A waveform as two parallel lists: segment lengths in ms and their amplitudes.
 */
public final class VibrationPattern {

    public final ArrayList timings;

    public final ArrayList amplitudes;

    public VibrationPattern(ArrayList timings, ArrayList amplitudes) {
        this.timings = timings;
        this.amplitudes = amplitudes;
    }
}
