/*
 * Base for ad views that forwards touch binding, click-action handling, impression and click
 * reporting, and teardown to the IAdViewController given at construction. Each call does nothing
 * when the controller is null, and the boolean methods then return false, meaning the click was
 * not handled.
 */
package com.velmera.adx.view;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class AbstractAxView {
    protected Context context;
    protected IAdViewController controller;

    public AbstractAxView(Context context, IAdViewController controller) {
        this.controller = controller;
        this.context = context;
    }

    /**
     * 给视图绑定手势监听
     * <p>控制是否根据点击位置/动作点击</p>
     *
     * @param viewList 视图列表
     */
    public void bindViewTouchListener(List<View> viewList) {
        if (controller == null || viewList == null) {
            return;
        }
        // Binds each view separately, so the controller gets one call per list entry, and a null
        // list does nothing.
        for (int i = 0; i < viewList.size(); i++) {
            View view = viewList.get(i);
            controller.bindViewTouchListener(view);
        }
    }

    /**
     * 判断广告类型点击动作跳转
     */
    public boolean parseShowType() {
        if (controller != null) {
            return controller.parseShowType();
        }
        return false;
    }

    /**
     * 判断广告dplk类型:跳转成功返回true,跳转失败的话根据广告配置弹框
     *
     * @return 返回是否处理跳转
     */
    public boolean parseShowType(IDeepLinkCallback deepLinkCallback) {
        if (controller != null) {
            return controller.parseShowType(deepLinkCallback);
        }
        return false;
    }

    public void reportImp(List<String> urlList, View view) {
        if (controller != null) {
            controller.reportImp(urlList, view);
        }
    }

    public void reportClick(List<String> urlList, View view, float x, float y, float z) {
        if (controller != null) {
            // The acceleration is stored first so that it is already set when reportClick runs for
            // this click.
            controller.setClickAcceleration(x, y, z);
            controller.reportClick(urlList, view);
        }
    }

    public void onViewDestroy() {
        if (controller != null) {
            controller.onViewDestroy();
        }
    }

}
