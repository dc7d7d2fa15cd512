/*
 * Lifecycle calls that RewardedVideoActivity forwards, with attach handing over the hosting
 * activity before onCreate.
 */
package com.velmera.adx.provider;

import android.app.Activity;
import android.os.Bundle;

public interface IRewardedVideoDelegate {

    void attach(Activity activity);

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();
}
