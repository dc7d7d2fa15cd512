/*
 * Holds string keys for extras maps, covering muting and ad width and height.
 */
package com.velmera.media;

public class VelmeraConfig {

    public static class KEY {
        public static String IS_MUTED = "is_muted";
        public static String AD_WIDTH = "ad_width";
        public static String AD_HEIGHT = "ad_height";
    }


}
