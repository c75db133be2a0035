package com.telrarex.vkapp.util;

import java.util.Locale;

public class UrlUtils {
    /**
     * GIFs are the documents under "/doc" and any address whose path ends in ".gif".
     */
    public static boolean isGif(String url) {
        if (url == null) {
            return false;
        }
        String path = url.toLowerCase(Locale.ROOT).split("\\?")[0];
        return path.contains("/doc") || path.endsWith(".gif");
    }
}
