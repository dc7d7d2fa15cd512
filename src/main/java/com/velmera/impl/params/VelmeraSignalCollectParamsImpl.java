/*
 * Base for signal-collection params: concrete subclasses must name the ad format, and extra
 * collection parameters default to null.
 */
package com.velmera.impl.params;

import android.os.Bundle;

import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.adapter.params.VelmeraSignalCollectParams;

public abstract class VelmeraSignalCollectParamsImpl extends VelmeraAdapterParamsBaseImpl implements VelmeraSignalCollectParams {

    @Override
    public Bundle collectExtraParameters() {
        return null;
    }

    @Override
    public abstract VelmeraAdFormat adFormat();
}
