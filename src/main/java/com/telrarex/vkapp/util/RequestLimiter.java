package com.telrarex.vkapp.util;

import android.content.Context;

import com.telrarex.common.util.Prefs;

/**
 * Spaces out requests to the server and the cache upkeep.
 */
public class RequestLimiter {
    static final long REQUEST_INTERVAL_MS = 30 * 1000;
    static final long SYNC_INTERVAL_MS = 24 * 60 * 60 * 1000;

    private final Prefs prefs;

    public RequestLimiter(Context context) {
        prefs = new Prefs(context);
    }

    /**
     * True at most once per interval; a true answer counts as a request made now.
     */
    public boolean canRequest() {
        return due("last_request", REQUEST_INTERVAL_MS);
    }

    /**
     * Automatic checks for new posts are on unless the "auto_update" setting is "0".
     */
    public boolean isAutoUpdateEnabled() {
        return !"0".equals(prefs.get("auto_update"));
    }

    /**
     * True at most once a day; a true answer counts as the upkeep done now.
     */
    public boolean isSyncDue() {
        return due("last_sync", SYNC_INTERVAL_MS);
    }

    private boolean due(String key, long interval) {
        long now = System.currentTimeMillis();
        String last = prefs.get(key);
        if (!last.isEmpty() && now - Long.parseLong(last) < interval) {
            return false;
        }
        prefs.put(key, String.valueOf(now));
        return true;
    }
}
