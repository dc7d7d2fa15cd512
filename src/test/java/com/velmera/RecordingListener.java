/*
 * Test listener that records each ad callback as a string in a thread-safe list, so a test can
 * call has to check for an entry such as "load" plus the platform, or "loadFail" plus an error
 * code. The ad info of the latest successful load is kept in a volatile field for later checks.
 */
package com.velmera;

import com.velmera.media.VelmeraAdInfo;
import com.velmera.media.VelmeraError;
import com.velmera.media.VelmeraRewardListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An app's ad listener that keeps what it hears: "event platform" or "event code". */
public class RecordingListener implements VelmeraRewardListener {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public volatile VelmeraAdInfo loaded;

    public boolean has(String event) {
        return events.contains(event);
    }

    @Override
    public void onAdLoad(VelmeraAdInfo adInfo) {
        loaded = adInfo;
        events.add("load " + adInfo.getAdPlatform());
    }

    @Override
    public void onAdLoadFail(String adUnitId, VelmeraError error) {
        // A failure records the error code, not the ad unit id, so tests match on the code.
        events.add("loadFail " + error.getCode());
    }

    @Override
    public void onAdDisplayed(VelmeraAdInfo adInfo) {
        events.add("displayed " + adInfo.getAdPlatform());
    }

    @Override
    public void onAdDisplayedFailed(VelmeraAdInfo adInfo, VelmeraError error) {
        events.add("displayFail " + error.getCode());
    }

    @Override
    public void onAdHidden(VelmeraAdInfo adInfo) {
        events.add("hidden " + adInfo.getAdPlatform());
    }

    @Override
    public void onAdClicked(VelmeraAdInfo adInfo) {
        events.add("clicked " + adInfo.getAdPlatform());
    }

    @Override
    public void onUserReward(VelmeraAdInfo adInfo) {
        events.add("reward " + adInfo.getAdPlatform());
    }
}
