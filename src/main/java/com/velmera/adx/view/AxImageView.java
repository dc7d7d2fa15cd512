/*
 * Image view that, before each display, turns on download progress and tap-to-retry after a paused
 * or failed download, and passes the class-wide debug flag to setShowImageFrom.
 */
package com.velmera.adx.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velmera.adx.util.sketch.SketchImageView;
import com.velmera.adx.util.sketch.request.UriScheme;

public class AxImageView extends SketchImageView {
    /**
     * Static, so setDebugMode affects every instance from its next onDisplay call.
     */
    private static boolean sDebugMode = false;

    public static void setDebugMode(boolean isDebug) {
        sDebugMode = isDebug;
    }

    public AxImageView(Context context) {
        super(context);
    }

    public AxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDisplay(UriScheme uriScheme) {
        setShowImageFrom(sDebugMode);
        // 正在下载
        setShowDownloadProgress(true);
        setClickRetryOnPauseDownload(true);
        setClickRetryOnFailed(true);
        super.onDisplay(uriScheme);
    }
}
