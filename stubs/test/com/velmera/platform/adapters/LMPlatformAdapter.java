/*
 * Stand-in for the entry class of the downloadable adx module: the SDK's own exchange as a
 * platform adapter ("LM"). Under Robolectric DexClassLoader loads classes only from the class
 * path, so the module's entry class is this one; the behaviour is StubPlatformAdapter's.
 * Test and example class path only.
 */
package com.velmera.platform.adapters;

import com.velmera.media.Logger;
import com.velmera.stubs.StubPlatformAdapter;

public class LMPlatformAdapter extends StubPlatformAdapter {

    public LMPlatformAdapter(Logger logger) {
        super(logger);
    }

    @Override
    protected String platform() {
        return "LM";
    }
}
