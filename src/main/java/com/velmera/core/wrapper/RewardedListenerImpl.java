/*
 * Forwards click, hidden and reward events from the adapter bridge to the app's listener, and
 * skips them once the wrapper is destroyed. A hidden event also ends the wrapper's lifecycle.
 */
package com.velmera.core.wrapper;

import android.os.Bundle;

import com.velmera.ViewAdHolder;
import com.velmera.media.VelmeraListener;
import com.velmera.media.VelmeraRewardListener;

class RewardedListenerImpl extends RewardedWrapper.NoOpRewardedListener {

    final ViewAdHolder holder;
    final RewardedWrapper wrapper;

    public RewardedListenerImpl(RewardedWrapper wrapper, ViewAdHolder holder) {
        this.wrapper = wrapper;
        this.holder = holder;
    }

    @Override
    public void onRewardedAdHidden(Bundle data) {
        wrapper.log("RewardedAdapterListenerImpl onRewardedAdHidden");
        VelmeraListener listener = holder.listener;
        if (!wrapper.destroyed && listener != null) {
            listener.onAdHidden(wrapper.currentPlatform.getAdInfo());
        }
        // Destroy comes after the notification because it clears currentPlatform, and the
        // notification above reads its ad info.
        wrapper.destroy(holder);
    }

    @Override
    public void onRewardedAdClicked(Bundle data) {
        wrapper.log("RewardedAdapterListenerImpl onRewardedAdClicked");
        VelmeraListener listener = holder.listener;
        if (!wrapper.destroyed && listener != null) {
            listener.onAdClicked(wrapper.currentPlatform.getAdInfo());
        }
    }

    @Override
    public void onUserRewarded(Bundle data) {
        VelmeraListener listener = holder.listener;
        // The reward reaches only app listeners that implement VelmeraRewardListener.
        if (!wrapper.destroyed && listener instanceof VelmeraRewardListener) {
            ((VelmeraRewardListener) listener).onUserReward(wrapper.currentPlatform.getAdInfo());
        }
    }
}
