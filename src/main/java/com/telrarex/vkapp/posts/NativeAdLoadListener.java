/*
 * Receives the callback fired when a unified native ad finishes loading, keeping the post list
 * adapter and the row's photo-slot holder it was created for.
 */
package com.telrarex.vkapp.posts;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

class NativeAdLoadListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    final PostListAdapter adapter;
    final PhotoSlots holder;

    NativeAdLoadListener(PostListAdapter adapter, PhotoSlots holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
    }
}
