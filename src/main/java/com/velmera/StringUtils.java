package com.velmera;

public class StringUtils {
    public static  boolean isEmptyOrBlank(String str) {
        // Null, empty and whitespace-only strings count as blank. trim strips only characters up
        // to U+0020, so other Unicode spaces do not.
        return str == null || str.trim().isEmpty() || equalsNonEmpty("",str);
    }

    /**
     * Compares two non-empty CharSequences for equality.
     *
     * @param cs1 the first CharSequence.
     * @param cs2 the second CharSequence.
     * @return
     * `true` if both sequences are non-null, non-empty, of equal length and every character position
     * has the same value, `false` otherwise.
     */
    public static   boolean equalsNonEmpty(CharSequence cs1, CharSequence cs2) {
        if (cs1 == null) {
            return false;
        }
        if (cs2 == null) {
            return false;
        }
        // Unlike String.equals, two empty sequences compare as unequal here.
        if (cs1.length() ==0 || cs2.length() ==0) {
            return false;
        }
        final int length;
        if ((length = cs1.length()) == cs2.length()) {
            // Other CharSequence types are compared char by char, so a StringBuilder equals a
            // String with the same text.
            if (cs1 instanceof String && cs2 instanceof String) {
                return cs1.equals(cs2);
            }
            // Step-wise comparison
            for (int i = 0; i < length; i++) {
                if (cs1.charAt(i) != cs2.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}
