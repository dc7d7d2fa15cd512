/*
 * Helpers that detach a view from its parent or move every child of one FrameLayout into another.
 */
package com.velmera.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewUtils {

    public static void removeFromParent(View v) {
        try {
            ViewGroup p;
            // If the parent is not a ViewGroup, the cast throws, and the catch below prints the
            // message instead.
            if ((p = (ViewGroup) v.getParent()) != null) {
                p.removeView(v);
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

    }


    public static void transferAllChildren(FrameLayout src, FrameLayout tar) {
        if (src == null || tar == null || src == tar) return;
        int subviewCount = src.getChildCount();
        if (subviewCount == 0)
            return;
        // Always take the first child, since each removal shifts the rest down
        for (int i = 0, size = subviewCount; i < size; i++) {
            View v = src.getChildAt(0);
            // The params are read before removal and reused, so each child keeps its FrameLayout
            // layout in the target.
            FrameLayout.LayoutParams lparam = (FrameLayout.LayoutParams) v.getLayoutParams();
            src.removeView(v);
            tar.addView(v, lparam);
        }
    }


}
