/*
 * Closed set of five ad formats built as static instances with a private constructor, so formats
 * can be compared by identity. Each has an upper-case name and a display value; parsing and both
 * getters work from the value.
 */
package com.velmera.media;

import android.text.TextUtils;

public class VelmeraAdFormat {

    public static final VelmeraAdFormat BANNER = new VelmeraAdFormat("BANNER", "Banner");

    public static final VelmeraAdFormat INTERSTITIAL = new VelmeraAdFormat("INTERSTITIAL", "Interstitial");

    public static final VelmeraAdFormat APPOPEN = new VelmeraAdFormat("APPOPEN", "AppOpen");

    public static final VelmeraAdFormat REWARDED = new VelmeraAdFormat("REWARD", "Reward");

    public static final VelmeraAdFormat NATIVE = new VelmeraAdFormat("NATIVE", "Native");

    private final String name;

    private final String value;

    private VelmeraAdFormat(String name, String value) {
        this.name = name;
        this.value = value;
    }


    public static VelmeraAdFormat formatFromString(String format) {

        // TextUtils.isEmpty covers both null and the empty string, so the equalsIgnoreCase calls
        // below never see null.
        if (TextUtils.isEmpty(format)) {
            return null;
        }
        // Matches against the value, ignoring case: "banner" and "APPOPEN" parse, and "REWARD"
        // matches Reward, but "REWARDED" returns null.
        if (format.equalsIgnoreCase(VelmeraAdFormat.BANNER.getValue())) {
            return VelmeraAdFormat.BANNER;

        } else if (format.equalsIgnoreCase(VelmeraAdFormat.INTERSTITIAL.getValue())) {
            return VelmeraAdFormat.INTERSTITIAL;

        } else if (format.equalsIgnoreCase(VelmeraAdFormat.APPOPEN.getValue())) {
            return VelmeraAdFormat.APPOPEN;

        } else if (format.equalsIgnoreCase(VelmeraAdFormat.REWARDED.getValue())) {
            return VelmeraAdFormat.REWARDED;

        } else if (format.equalsIgnoreCase(VelmeraAdFormat.NATIVE.getValue())) {
            return VelmeraAdFormat.NATIVE;
        }

        else {
            return null;
        }
    }


    public String getLabel() {
        return value;
    }


    public String getValue() {
        return value;
    }


    public boolean isBannerAd() {
        // The identity check holds because no other BANNER instance can be built outside this
        // class.
        return this == BANNER;
    }
}
