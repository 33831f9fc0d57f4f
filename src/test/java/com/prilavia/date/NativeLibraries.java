package com.prilavia.date;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part before the app starts: Robolectric's device has no native library folder
 * (applicationInfo.nativeLibraryDir is unset), so SoLoader, which Fresco.initialize calls from the
 * application, looks for none.
 */
public class NativeLibraries implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
    }
}
