package com.telrarex.vkapp.util;

import android.content.Context;

public class FeatureFlags {
    /**
     * Whether the feed shows ads: not after the ad-free purchase, nor in review mode.
     */
    public static boolean isEnabled(Context context) {
        AppHelper helper = new AppHelper(context);
        return !helper.isAdFree() && !helper.isReviewMode();
    }
}
