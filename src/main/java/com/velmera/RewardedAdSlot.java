/*
 * Ties the shared ad implementation to the rewarded format and supplies a RewardedWrapper built
 * with that same format.
 */
package com.velmera;

import com.velmera.core.wrapper.AdWrapper;
import com.velmera.core.wrapper.RewardedWrapper;
import com.velmera.impl.AbstractAdImpl;
import com.velmera.media.VelmeraAdFormat;
import com.velmera.media.adapter.VelmeraRewardedAdapter;
import com.velmera.sdk.VelmeraSdkCore;

public class RewardedAdSlot extends AbstractAdImpl<VelmeraRewardedAdapter> {
    public RewardedAdSlot(String placementId, VelmeraSdkCore sdkCore) {
        super(placementId, sdkCore, VelmeraAdFormat.REWARDED);
    }

    @Override
    public AdWrapper<VelmeraRewardedAdapter, ViewAdHolder> createAdWrapper() {
        return new RewardedWrapper(adFormat);
    }
}
