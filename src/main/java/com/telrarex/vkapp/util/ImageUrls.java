package com.telrarex.vkapp.util;

import com.telrarex.common.api.ApiEndpoints;

public class ImageUrls {
    /**
     * A path without a host is served by the API server; a full address stays as it is.
     */
    public static String resolve(String url, boolean isUa) {
        return url.startsWith("/") ? ApiEndpoints.getBaseUrl() + url : url;
    }
}
