/*
 * Stand-in adapter for the CSJ network, built by the SDK by name from the config's ad_init; the
 * behaviour is StubPlatformAdapter's. Test and example class path only.
 */
package com.velmera.platform.adapters;

import com.velmera.media.Logger;
import com.velmera.stubs.StubPlatformAdapter;

public class CSJPlatformAdapter extends StubPlatformAdapter {

    public CSJPlatformAdapter(Logger logger) {
        super(logger);
    }

    @Override
    protected String platform() {
        return "CSJ";
    }
}
