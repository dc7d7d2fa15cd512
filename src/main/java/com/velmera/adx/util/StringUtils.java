package com.velmera.adx.util;

public class StringUtils {

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
