/*
 * Static blankness and format checks on strings. isAnyBlankOrNull and isNoneBlank build on
 * isAnyBlank, so a null array or any null or whitespace-only element counts as blank for all
 * three.
 */
package com.pritatix.sdk.util;

public class PreCheck {

    public static boolean isAnyBlank(String... strs) {
        if (strs == null) return true;
        for (String s : strs) {
            if (s == null || s.trim().length() == 0) return true;
        }
        return false;
    }

    /** Also counts the text "null" as blank, since callers pass String.valueOf(map.get(k)). */
    public static boolean isAnyBlankOrNull(String... strs) {
        if (isAnyBlank(strs)) return true;
        for (String s : strs) {
            // s is non-null here, since isAnyBlank already returned true on any null element.
            if ("null".equalsIgnoreCase(s.trim())) return true;
        }
        return false;
    }

    public static boolean isNoneBlank(String... strs) {
        return !isAnyBlank(strs);
    }

    public static boolean isNum(String str) {
        return str != null && str.matches("\\d+");
    }

    public static boolean isIdCard(String str) {
        // Matches 15 digits, or 17 digits plus a final digit or X/x, 18 characters in all.
        return str != null && str.matches("\\d{15}|\\d{17}[\\dXx]");
    }
}
