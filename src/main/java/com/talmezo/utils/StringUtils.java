package com.talmezo.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        // A blank string such as " " is not empty and gives false.
        return s == null || s.isEmpty();
    }
}
