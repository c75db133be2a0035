package com.telrarex.vkapp.util;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;

// Request options whose methods return this type instead of the base options type
public final class AvatarRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    /**
     * Single copy path: clone() comes here, so it yields an AvatarRequestOptions.
     */
    public final AvatarRequestOptions cloneOptions() {
        return (AvatarRequestOptions) super.clone();
    }

    public final AvatarRequestOptions typedD() {
        return (AvatarRequestOptions) super.centerCrop();
    }

    public final AvatarRequestOptions typedE() {
        return (AvatarRequestOptions) super.centerInside();
    }

    public final AvatarRequestOptions typedF() {
        return (AvatarRequestOptions) super.fitCenter();
    }

    public final AvatarRequestOptions typedG() {
        return (AvatarRequestOptions) super.circleCrop();
    }

    public final AvatarRequestOptions typedH() {
        return (AvatarRequestOptions) super.dontAnimate();
    }

    public final AvatarRequestOptions typedI() {
        return (AvatarRequestOptions) super.dontTransform();
    }

    public final AvatarRequestOptions typedJ() {
        return (AvatarRequestOptions) super.disallowHardwareConfig();
    }

    /**
     * Each override in this class forwards to a typed method that calls the same base method and
     * casts the result. The cast throws ClassCastException if the base ever returns another
     * options type.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions sizeMultiplier(float value) {
        return typedA(value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions placeholder(int value) {
        return typedA(value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions override(int first, int second) {
        return typedA(first, second);
    }

    /**
     * AvatarRequestManager relies on applyOptions to copy options of another type into this one.
     */
    @Override
    public com.bumptech.glide.request.RequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions priority(Priority priority) {
        return typedA(priority);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return typedA(strategy);
    }

    /**
     * Hands on to typedA, which returns this type.
     */
    @Override
    public <Y> com.bumptech.glide.request.RequestOptions set(com.bumptech.glide.load.Option<Y> option, Y value) {
        return typedA(option, value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return typedA(transformation);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions skipMemoryCache(boolean flag) {
        return typedA(flag);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions error(int value) {
        return typedB(value);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy cacheStrategy) {
        return typedB(cacheStrategy);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions signature(com.bumptech.glide.load.Key key) {
        return typedB(key);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions decode(Class<?> type) {
        return typedB(type);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions onlyRetrieveFromCache(boolean flag) {
        return typedB(flag);
    }

    public final AvatarRequestOptions typedA(float value) {
        return (AvatarRequestOptions) super.sizeMultiplier(value);
    }

    public final AvatarRequestOptions typedA(int first, int second) {
        return (AvatarRequestOptions) super.override(first, second);
    }

    public final AvatarRequestOptions applyOptions(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (AvatarRequestOptions) super.apply(options);
    }

    public final AvatarRequestOptions typedA(Priority priority) {
        return (AvatarRequestOptions) super.priority(priority);
    }

    public final AvatarRequestOptions typedA(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (AvatarRequestOptions) super.downsample(strategy);
    }

    public final <T> AvatarRequestOptions typedA(com.bumptech.glide.load.Option<T> option, T value) {
        return (AvatarRequestOptions) super.set(option, value);
    }

    public final AvatarRequestOptions typedA(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (AvatarRequestOptions) super.transform(transformation);
    }

    public final AvatarRequestOptions typedA(int value) {
        return (AvatarRequestOptions) super.placeholder(value);
    }

    public final AvatarRequestOptions typedB(com.bumptech.glide.load.engine.DiskCacheStrategy cacheStrategy) {
        return (AvatarRequestOptions) super.diskCacheStrategy(cacheStrategy);
    }

    public final AvatarRequestOptions typedB(com.bumptech.glide.load.Key key) {
        return (AvatarRequestOptions) super.signature(key);
    }

    public final AvatarRequestOptions typedB(Class<?> type) {
        return (AvatarRequestOptions) super.decode(type);
    }

    public final AvatarRequestOptions typedA(boolean flag) {
        return (AvatarRequestOptions) super.skipMemoryCache(flag);
    }

    /**
     * Copies through cloneOptions.
     */
    @Override
    public AvatarRequestOptions clone() {
        return cloneOptions();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions centerCrop() {
        return typedD();
    }

    public final AvatarRequestOptions typedB(int value) {
        return (AvatarRequestOptions) super.error(value);
    }

    public final AvatarRequestOptions typedB(boolean flag) {
        return (AvatarRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public com.bumptech.glide.request.RequestOptions centerInside() {
        return typedE();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions fitCenter() {
        return typedF();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions circleCrop() {
        return typedG();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions dontAnimate() {
        return typedH();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions dontTransform() {
        return typedI();
    }

    @Override
    public com.bumptech.glide.request.RequestOptions disallowHardwareConfig() {
        return typedJ();
    }
}
