package com.velmera;

/**
 * Each state is a distinct bit, so states combine: 0x01 | 0x02 = 3.
 */
public class SdkConstants {
    public static final String ACTIVATED_KEY = "KEY_SDK_ACTIVATED_KEY";
    public static final int STATE_ACTIVATED = 0x01;
    public static final int STATE_LOADED = 0x02;
    public static final int STATE_FAILED = 0x04;
}
