package com.baidu.location.g;

import android.os.Handler;

/**
 * Stand-in for the Baidu location SDK's handler holder (obfuscated name "g.a"), used only by
 * SensorDataCollector, which nothing calls. Compile-only: its class file is deleted after compiling.
 */
public class a {

    public static Handler a() {
        throw new UnsupportedOperationException();
    }
}
