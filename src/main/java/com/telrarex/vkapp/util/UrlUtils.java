package com.telrarex.vkapp.util;

import java.util.Locale;

public class UrlUtils {
    /**
     * GIFs are the documents under "/doc", matched without regard to case as the GIF filter's
     * LIKE '%/doc%' does.
     */
    public static boolean isGif(String url) {
        return url.toLowerCase(Locale.ROOT).contains("/doc");
    }
}
