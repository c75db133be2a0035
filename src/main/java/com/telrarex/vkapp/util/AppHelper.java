package com.telrarex.vkapp.util;

import android.content.Context;

import com.telrarex.common.util.Prefs;

public class AppHelper {
    private final Prefs prefs;

    public AppHelper(Context context) {
        prefs = new Prefs(context);
    }

    /**
     * Review mode shows no ads.
     */
    public void enableReviewMode() {
        prefs.put("review_mode", "1");
    }

    public boolean isReviewMode() {
        return "1".equals(prefs.get("review_mode"));
    }

    /**
     * True once PaymentActivity has stored a paid purchase.
     */
    public boolean isAdFree() {
        return "1".equals(prefs.get("ad_free"));
    }
}
