/*
 * Describes one post image with full and small URLs and a sort order, read from JSON by Gson.
 */
package com.telrarex.vkapp.model;

import com.google.gson.annotations.SerializedName;
import com.telrarex.vkapp.util.UrlUtils;

import lombok.Data;

@Data
public class PostImg {
    private String url = "";
    @SerializedName("url_small")
    private String urlSmall = "";
    @SerializedName("sort_order")
    private int sortOrder;

    public PostImg() {

    }

    public PostImg(String url, String urlSmall, int sortOrder) {
        this.url = url;
        this.urlSmall = urlSmall;
        this.sortOrder = sortOrder;
    }

    /**
     * The GIF check looks at the full URL only.
     */
    public boolean isGif() {
        return UrlUtils.isGif(url);
    }

    // falls back to the full-size url when no small one is set
    public String getUrlSmall() {
        return hasUrlSmall() ? urlSmall : url;
    }

    /**
     * Null and empty both count as absent. Gson reads the field directly, so the fallback getter
     * does not change serialized output.
     */
    public boolean hasUrlSmall() {
        return urlSmall != null && !urlSmall.isEmpty();
    }
}
