package org.fmod;

import android.util.Log;

/**
 * Stand-in for FMOD's audio output device. No sound is played; start and stop are logged.
 */
public class FMODAudioDevice {
    private static final String TAG = "FMODAudioDevice";

    public synchronized void start() {
        Log.i(TAG, "start");
    }

    public synchronized void stop() {
        Log.i(TAG, "stop");
    }
}
