package com.velmera.adx.util;

import android.content.res.Resources;

/**
 * Density-independent pixels to screen pixels, with the system display's density.
 */
public class Dips {

    public static int asIntPixels(float dips) {
        return Math.round(dips * Resources.getSystem().getDisplayMetrics().density);
    }
}
