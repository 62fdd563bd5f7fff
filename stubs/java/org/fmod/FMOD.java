/*
 * Stand-in for org.fmod.FMOD from FMOD Engine's fmod.jar (Firelight Technologies, not on Maven
 * Central). The real class hands the Context to the native FMOD library; the stand-in voice engine
 * (stubs/native/fmod_stub.c) needs no Context, so init only records that it ran.
 */
package org.fmod;

import android.content.Context;

public class FMOD {
    private static boolean initialized;

    public static boolean init(Context context) {
        initialized = context != null;
        return initialized;
    }

    public static void close() {
        initialized = false;
    }
}
