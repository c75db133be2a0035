/*
 * Glide request builder that keeps its own type through chained calls. Each overridden chaining
 * method (listener, apply, transition and both load overloads) forwards to a typed counterpart.
 * That counterpart runs the base method and casts the result to AvatarRequestBuilder, so callers
 * can keep chaining the typed methods. The casts succeed only while the base returns this builder
 * or a copy of it, and that is why clone() is routed to cloneRequest. AvatarRequestManager.asClass
 * creates instances, and getDownloadOnlyRequest switches to a File builder derived from this one.
 */
package com.telrarex.vkapp.util;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

// Request builder whose methods return this type instead of the base builder type
public class AvatarRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Used by AvatarRequestManager.asClass to start a fresh builder bound to that manager.
     */
    AvatarRequestBuilder(Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Copies the state of an existing builder under a new transcode class; asFile uses this to
     * derive a File builder.
     */
    AvatarRequestBuilder(Class<TranscodeType> transcodeClass, com.bumptech.glide.RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        return typedListener(listener);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return typedApply(options);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<TranscodeType> transition(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transition) {
        return typedTransition(transition);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<TranscodeType> load(Object model) {
        return typedLoad(model);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<TranscodeType> load(String model) {
        return typedLoad(model);
    }

    public AvatarRequestBuilder<TranscodeType> typedListener(com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        return (AvatarRequestBuilder) super.listener(listener);
    }

    public AvatarRequestBuilder<TranscodeType> typedApply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (AvatarRequestBuilder) super.apply(options);
    }

    public AvatarRequestBuilder<TranscodeType> typedTransition(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transition) {
        return (AvatarRequestBuilder) super.transition(transition);
    }

    public AvatarRequestBuilder<TranscodeType> typedLoad(Object model) {
        return (AvatarRequestBuilder) super.load(model);
    }

    public AvatarRequestBuilder<TranscodeType> typedLoad(String model) {
        return (AvatarRequestBuilder) super.load(model);
    }

    /**
     * Download-only requests go through asFile, so they also stay of this subclass.
     */
    @Override
    protected com.bumptech.glide.RequestBuilder<File> getDownloadOnlyRequest() {
        return asFile();
    }

    /**
     * clone() goes through cloneRequest, so copies keep this type.
     */
    @Override
    public AvatarRequestBuilder<TranscodeType> clone() {
        return cloneRequest();
    }

    /**
     * Starts a File builder from this one's state, then applies DOWNLOAD_ONLY_OPTIONS to it.
     */
    protected AvatarRequestBuilder<File> asFile() {
        return new AvatarRequestBuilder<>(File.class, this).typedApply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Casts the copy produced by the base clone; every clone() call lands here.
     */
    public AvatarRequestBuilder<TranscodeType> cloneRequest() {
        return (AvatarRequestBuilder) super.clone();
    }
}
