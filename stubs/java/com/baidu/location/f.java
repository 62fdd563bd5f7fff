package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location SDK's service-context holder (obfuscated name "f"), used only by
 * SensorDataCollector, which nothing calls. Compile-only: its class file is deleted after compiling.
 */
public class f {

    public static Context getServiceContext() {
        throw new UnsupportedOperationException();
    }
}
