/*
 * Contract for gesture input: shake and twist detection each start with a listener and stop
 * separately, twist reports progress before completion, sensitivities are set independently, and
 * release ends everything.
 */
package com.velmera.adx.provider;

import android.content.Context;

public interface IMotionSensor {

    void startShakeDetection(Context context, OnShakeListener listener);

    void stopShakeDetection();

    void startTwistDetection(Context context, OnTwistListener listener);

    void stopTwistDetection();

    void setTwistSensitivity(float sensitivity);

    void setShakeSensitivity(float shakeSensitivity);

    void release();

    interface OnShakeListener {
        void onShake();
    }

    interface OnTwistListener {
        void onTwistProgress(float progress);
        void onTwistCompleted();
    }
}
