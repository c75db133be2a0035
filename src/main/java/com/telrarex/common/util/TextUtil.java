package com.telrarex.common.util;

public class TextUtil {
    /**
     * A text of at most maxLength characters is returned unchanged; a longer one is cut there and
     * ends with "...".
     */
    public static String truncate(String text, int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }
}
