/*
 * Enumerates ad platforms, each with a string label, and offers reverse lookup by label plus fixed
 * domestic and overseas groupings.
 */
package com.velmera.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum VelmeRaPlatform {


    HuiChuan("HuiChuan"),
    LM("LM"),
    CSJ("CSJ"),
    GDT("GDT"),
    KS("KS"),
    UBX("UBX"),
    TaKu("TaKu"),
    AMPS("AMPS"),

    Sigmob("Sigmob"),

    MS("MS"),
    Other("Other"),

    // 海外 ↓
    Admob("Admob"),
    Applovin("Applovin"),
    Pangle("Pangle"),
    Inmobi("Mintegral"),
    Unity("Unity"),
    Vungle("Vungle");
    /**
     * Filled once in the static block from every constant's label; all labels are distinct, so no
     * entry overwrites another.
     */
    private static final Map<String, VelmeRaPlatform> LABEL_MAP = new HashMap<>();

    static {
        for (VelmeRaPlatform platform : values()) {
            LABEL_MAP.put(platform.label, platform);
        }
    }

    public static VelmeRaPlatform[] getPlatform() {
        // Returns a new array on each call, so callers may change it; Other is in neither this
        // group nor the overseas one.
        return new VelmeRaPlatform[]{UBX, HuiChuan, LM, CSJ, GDT, KS, TaKu, AMPS, Sigmob, MS};
    }

    public static VelmeRaPlatform[] getOverseasPlatform() {
        return new VelmeRaPlatform[]{Admob, Applovin, Pangle, Inmobi, Unity, Vungle};
    }

    public static List<String> getPlatformLabel(VelmeRaPlatform[] platform) {
        List<String> platformLabels = new ArrayList<>();
        for (VelmeRaPlatform velmeRaPlatform : platform) {
            platformLabels.add(velmeRaPlatform.getLabel());
        }
        return platformLabels;
    }

    VelmeRaPlatform(String label) {
        this.label = label;
    }

    public static VelmeRaPlatform getByLabel(String label) {
        // Case-sensitive exact match on the label; an unknown or null label gives null, e.g. "CSJ"
        // gives CSJ but "csj" gives null.
        return LABEL_MAP.get(label);
    }

    final String label;

    public String getLabel() {
        return this.label;
    }

}
