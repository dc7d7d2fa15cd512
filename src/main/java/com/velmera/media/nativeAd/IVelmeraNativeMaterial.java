/*
 * Base native material whose getMaterialObj returns the wrapped object, or the material itself
 * when none is set.
 */
package com.velmera.media.nativeAd;

public class IVelmeraNativeMaterial {
    public boolean isOverSeas = true;
    protected Object materialObj;

    public Object getMaterialObj() {
        return materialObj == null ? this : materialObj;
    }

}
