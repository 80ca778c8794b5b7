package com.torleren.androidDriver;

import java.io.File;

/**
 * Robolectric's application for the tests: a device always fills in nativeLibraryDir, which
 * Fresco's SoLoader reads, and Robolectric leaves it null. Everything else is the app's own.
 */
public class TestTutusApplication extends TutusApplication {
    @Override
    public void onCreate() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "tutus-native-libs");
        dir.mkdirs();
        // Set before super.onCreate(), which starts Fresco; the folder is made first so the path
        // exists.
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        super.onCreate();
    }
}
