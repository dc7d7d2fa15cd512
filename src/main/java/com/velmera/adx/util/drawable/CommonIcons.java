package com.velmera.adx.util.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Icons of the adx views that need no Context: images shipped beside this class.
 */
public enum CommonIcons {
    LEFT_BACK("left_back.png"),
    RIGHT_REFRESH("right_refresh.png");

    private final String file;
    private Bitmap bitmap;

    CommonIcons(String file) {
        this.file = file;
    }

    /**
     * Decoded once; null when the image cannot be read.
     */
    public synchronized Bitmap getBitmap() {
        if (bitmap == null) {
            try (InputStream in = CommonIcons.class.getResourceAsStream(file)) {
                bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
        }
        return bitmap;
    }
}
