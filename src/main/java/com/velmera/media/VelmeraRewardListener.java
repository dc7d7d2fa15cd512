/*
 * Adds a reward callback to the general ad events.
 */
package com.velmera.media;

public interface VelmeraRewardListener extends VelmeraListener {


    void onUserReward(VelmeraAdInfo adInfo);

}
