package com.mopub.test.manager;

import android.content.Context;

/**
 * Stand-in for MoPub's test manager, which no registry serves. Compile-only: the build deletes its
 * class file after compiling (pom.xml, process-classes), so SdkInitializer's Class.forName probe
 * fails at run time and the app goes on without it, as it does without the real one.
 */
public class TestManager {

    public static TestManager getInstance(Context context) {
        throw new UnsupportedOperationException();
    }

    public void init() {
    }

    public void updateData(int clientId, String ch, String subCh, Object extra, String url) {
    }
}
