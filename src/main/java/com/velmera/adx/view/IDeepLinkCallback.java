package com.velmera.adx.view;

/**
 * AbstractAxView.parseShowType passes this listener through to the controller.
 */
public interface IDeepLinkCallback {

    /**
     * 跳转成功的回调
     * <p>只有配置了跳过广告页跳转配置的才会走到这个方法</p>
     *
     * @param delayTime 跳转时间消耗
     */
    void onDeepLinkJumpSuccess(long delayTime);

    /**
     * 跳转失败的回调
     * <p>只有配置了跳过广告页跳转配置的才会走到这个方法</p>
     *
     * @param errorMsg 跳转失败的原因
     */
    void onDeepLinkJumpFail(String errorMsg);

    /**
     * 询问框的回调，一般是判断类型，不满足要求，则会弹框询问回调。
     */
    void onAskDialog();

}
