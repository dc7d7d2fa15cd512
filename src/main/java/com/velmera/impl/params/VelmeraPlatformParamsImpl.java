/*
 * Re-declares format, bidding flag and ad unit id as abstract, so every concrete platform params
 * class must supply them itself.
 */
package com.velmera.impl.params;

import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.adapter.params.VelmeraPlatformParams;

public abstract class VelmeraPlatformParamsImpl extends VelmeraAdapterParamsBaseImpl implements VelmeraPlatformParams {

    @Override
    public abstract VelmeraAdFormat velmeraAdFormat();


    @Override
    public abstract boolean isBiddingAd();


    @Override
    public abstract String adUnitId();

}
