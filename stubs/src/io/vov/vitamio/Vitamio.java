// Stand-in for the Vitamio player library (io.vov.vitamio), whose native decoder is not served here.
// Playback is handed on to the framework's player; this only keeps the initialized state.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static boolean initialize(Context context) {
        initialized = true;
        return true;
    }
}
