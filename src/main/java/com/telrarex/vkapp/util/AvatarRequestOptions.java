/*
 * Glide request options that keep their own type through chained calls. Each overridden chaining
 * method forwards to a final typed counterpart, which runs the base method and casts the result to
 * AvatarRequestOptions. Callers that hold the base type therefore still get this subclass back at
 * runtime. Copies go through cloneOptions, so clones also pass the casts. AvatarRequestManager
 * relies on applyOptions to turn any RequestOptions into this type before storing it.
 */
package com.telrarex.vkapp.util;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;

// Request options whose methods return this type instead of the base options type
public final class AvatarRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    /**
     * Single copy path: clone() comes here, so it yields an AvatarRequestOptions.
     */
    public final AvatarRequestOptions cloneOptions() {
        // The cast relies on the base copy ending in Object.clone, which keeps the runtime class
        // of the original; since the class is final, that class is always AvatarRequestOptions.
        return (AvatarRequestOptions) super.clone();
    }

    /**
     * Transformation presets; like every typed method here, each returns whatever the base
     * returns, cast, so that result must be this instance or a clone of it.
     */
    public final AvatarRequestOptions typedCenterCrop() {
        return (AvatarRequestOptions) super.centerCrop();
    }

    public final AvatarRequestOptions typedCenterInside() {
        return (AvatarRequestOptions) super.centerInside();
    }

    public final AvatarRequestOptions typedFitCenter() {
        return (AvatarRequestOptions) super.fitCenter();
    }

    /**
     * circleCrop masks the image to a circle; AvatarUtils applies the same setting through plain
     * RequestOptions.
     */
    public final AvatarRequestOptions typedCircleCrop() {
        return (AvatarRequestOptions) super.circleCrop();
    }

    public final AvatarRequestOptions typedDontAnimate() {
        return (AvatarRequestOptions) super.dontAnimate();
    }

    public final AvatarRequestOptions typedDontTransform() {
        return (AvatarRequestOptions) super.dontTransform();
    }

    public final AvatarRequestOptions typedDisallowHardwareConfig() {
        return (AvatarRequestOptions) super.disallowHardwareConfig();
    }

    /**
     * The overrides from here to onlyRetrieveFromCache keep the base return type in their
     * signatures but return this subclass at runtime through the typed methods.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions sizeMultiplier(float value) {
        return typedSizeMultiplier(value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions placeholder(int value) {
        return typedPlaceholder(value);
    }

    /**
     * first and second are passed to the base override as the target width and height in pixels.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions override(int first, int second) {
        return typedOverride(first, second);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Merging another options object goes through applyOptions, the same path
        // AvatarRequestManager uses.
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions priority(Priority priority) {
        return typedPriority(priority);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return typedDownsample(strategy);
    }

    /**
     * Hands on to typedSet, which returns this type.
     */
    @Override
    public <Y> com.bumptech.glide.request.RequestOptions set(com.bumptech.glide.load.Option<Y> option, Y value) {
        return typedSet(option, value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return typedTransform(transformation);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions skipMemoryCache(boolean flag) {
        return typedSkipMemoryCache(flag);
    }

    /**
     * value is a drawable resource id shown when the load fails.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions error(int value) {
        return typedError(value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy cacheStrategy) {
        return typedDiskCacheStrategy(cacheStrategy);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions signature(com.bumptech.glide.load.Key key) {
        return typedSignature(key);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions decode(Class<?> type) {
        return typedDecode(type);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions onlyRetrieveFromCache(boolean flag) {
        return typedOnlyRetrieveFromCache(flag);
    }

    public final AvatarRequestOptions typedSizeMultiplier(float value) {
        return (AvatarRequestOptions) super.sizeMultiplier(value);
    }

    public final AvatarRequestOptions typedOverride(int first, int second) {
        return (AvatarRequestOptions) super.override(first, second);
    }

    /**
     * Copies the options set in the argument onto this instance and returns it cast; called on a
     * new instance, it yields a converted copy of the argument.
     */
    public final AvatarRequestOptions applyOptions(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (AvatarRequestOptions) super.apply(options);
    }

    public final AvatarRequestOptions typedPriority(Priority priority) {
        return (AvatarRequestOptions) super.priority(priority);
    }

    public final AvatarRequestOptions typedDownsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (AvatarRequestOptions) super.downsample(strategy);
    }

    /**
     * Generic over the option's value type, so option and value must match at compile time.
     */
    public final <T> AvatarRequestOptions typedSet(com.bumptech.glide.load.Option<T> option, T value) {
        return (AvatarRequestOptions) super.set(option, value);
    }

    public final AvatarRequestOptions typedTransform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (AvatarRequestOptions) super.transform(transformation);
    }

    public final AvatarRequestOptions typedPlaceholder(int value) {
        return (AvatarRequestOptions) super.placeholder(value);
    }

    public final AvatarRequestOptions typedDiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy cacheStrategy) {
        return (AvatarRequestOptions) super.diskCacheStrategy(cacheStrategy);
    }

    public final AvatarRequestOptions typedSignature(com.bumptech.glide.load.Key key) {
        return (AvatarRequestOptions) super.signature(key);
    }

    /**
     * type is the resource class the decoder must produce.
     */
    public final AvatarRequestOptions typedDecode(Class<?> type) {
        return (AvatarRequestOptions) super.decode(type);
    }

    public final AvatarRequestOptions typedSkipMemoryCache(boolean flag) {
        return (AvatarRequestOptions) super.skipMemoryCache(flag);
    }

    /**
     * Copies through cloneOptions.
     */
    @Override
    public AvatarRequestOptions clone() {
        return cloneOptions();
    }

    /**
     * The remaining overrides cover the transformation presets and the animation, transform and
     * hardware flags; each forwards to its typed method.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions centerCrop() {
        return typedCenterCrop();
    }

    public final AvatarRequestOptions typedError(int value) {
        return (AvatarRequestOptions) super.error(value);
    }

    public final AvatarRequestOptions typedOnlyRetrieveFromCache(boolean flag) {
        // When flag is true, loads use only cached data and never fetch from the source.
        return (AvatarRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions centerInside() {
        return typedCenterInside();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions fitCenter() {
        return typedFitCenter();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions circleCrop() {
        return typedCircleCrop();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions dontAnimate() {
        return typedDontAnimate();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions dontTransform() {
        return typedDontTransform();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions disallowHardwareConfig() {
        // Hardware bitmaps are turned off so the decoded bitmap can be drawn on software canvases;
        // the typed method returns the result as this subclass.
        return typedDisallowHardwareConfig();
    }
}
