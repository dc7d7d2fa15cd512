/*
 * Contract that AbstractAxView delegates each call to: per-view touch binding, handling of the
 * ad's click action with or without a deep-link callback, impression and click reporting for a
 * list of URLs, and teardown.
 */
package com.velmera.adx.view;

import android.view.View;

import java.util.List;

public interface IAdViewController {

    /**
     * 给视图绑定手势监听
     *
     * @param view 视图
     */
    void bindViewTouchListener(View view);

    /**
     * 判断广告类型后处理后续操作
     *
     * <p>根据不同的广告类型会携带不同的点击动作，通过call方法的不同返回判断</p>
     * <p>例如浏览器类型的广告类型，就进入浏览器跳转</p>
     * <p>例如Dplk类型的广告类型，就弹框根据配置的随机数判断是否跳转Dplk,失败就进入浏览器跳转</p>
     *
     * <p>正常情况开发者不用管此回调，只有当需要自行控制Dplk跳转和结果，才需要调用这个方法</p>
     *
     * @return true-广告类型判断成功，返回true{@link #parseShowType(IDeepLinkCallback)}
     */
    boolean parseShowType();


    /**
     * 判断广告dplk类型:跳转成功返回true,跳转失败的话根据广告配置弹框
     *
     * @param deepLinkCallback 是否启动了Deep Link的回调方法，启动了Deep Link是跳过Webview去执行跳转
     */
    boolean parseShowType(IDeepLinkCallback deepLinkCallback);


    void reportImp(List<String> urlList, View view);

    /**
     * AbstractAxView calls this right before reportClick.
     */
    void setClickAcceleration(float x, float y, float z);

    void reportClick(List<String> urlList, View view);

    void onViewDestroy();
}
