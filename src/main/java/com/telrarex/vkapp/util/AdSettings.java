package com.telrarex.vkapp.util;

import android.content.Context;

import com.telrarex.common.util.Prefs;

public class AdSettings {
    private final Prefs prefs;

    public AdSettings(Context context) {
        prefs = new Prefs(context);
    }

    /**
     * An ad under every post when the "ad_in_every_post" setting is "1", else at intervals.
     */
    public boolean isAdInEveryPost() {
        return "1".equals(prefs.get("ad_in_every_post"));
    }
}
