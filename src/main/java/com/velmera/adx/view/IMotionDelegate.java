/*
 * Shake and twist gesture detection: callers register a callback for each gesture, tune its
 * sensitivity, configure the shake thresholds, and call release when done.
 */
package com.velmera.adx.view;

/**
 * <b>描述：</b> 扭一扭、摇一摇加速度传感器的模版
 */
public interface IMotionDelegate {

    interface ShakeCallback {
        void onShake(float x, float y, float z);
    }

    void registerShakeListener(ShakeCallback producer);

    void setShakeSensitivity(float shakeSensitivity);


    /**
     * @param shakeSeconds     要求持续几秒摆动手机才算正常记录
     * @param validShakeSpeed  有效的摇动量（在摇动速度超过此值，才会记录次数）
     * @param invalidShakeSpeed 无效的摇动量（除了第一票的摇动量,其余时间摇动超过此值过为数据异常）
     * @param validToleranceTimeMillis 可容忍的有效时长（每次摇动之间可以间隔此时间内容）
     */
    void configureShake(int shakeSeconds, float validShakeSpeed, float invalidShakeSpeed, long validToleranceTimeMillis);

    interface TwistCallback {
        void onTwistProgress(float periodProgress);

        /**
         * Reports a twist count together with integer x, y and z values, whereas ShakeCallback
         * receives floats.
         */
        void onTwistCompleted(int twistCount, int x, int y, int z);
    }

    void registerTwistListener(TwistCallback producer);

    void setTwistSensitivity(float rotateSensitivity);

    void release();
}
