package com.telrarex.vkapp.util;

import android.content.Context;

import com.bumptech.glide.d_2;

import java.io.File;

// Request builder whose methods return this type instead of the base builder type
public class AvatarRequestBuilder<TranscodeType> extends com.bumptech.glide.j<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only this package creates them, as AvatarRequestManager.asClass does.
     */
    AvatarRequestBuilder(d_2 glide, com.bumptech.glide.k requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Copies another builder under a new transcode class. asFile uses it.
     */
    AvatarRequestBuilder(Class<TranscodeType> transcodeClass, com.bumptech.glide.j<?> other) {
        super(transcodeClass, other);
    }

    /**
     * These overrides forward to typed methods that cast the base result. They throw
     * ClassCastException if the base returns another builder type.
     */
    @Override
    public com.bumptech.glide.j a(com.bumptech.glide.f.f listener) {
        return typedA(listener);
    }

    @Override
    public com.bumptech.glide.j a(com.bumptech.glide.f.g options) {
        return typedA(options);
    }

    @Override
    public com.bumptech.glide.j a(com.bumptech.glide.l transition) {
        return typedA(transition);
    }

    @Override
    public com.bumptech.glide.j a(Object model) {
        return typedA(model);
    }

    @Override
    public com.bumptech.glide.j a(String model) {
        return typedA(model);
    }

    @Override
    public com.bumptech.glide.j b() {
        return cloneRequest();
    }

    public AvatarRequestBuilder<TranscodeType> typedA(com.bumptech.glide.f.f<TranscodeType> listener) {
        return (AvatarRequestBuilder) super.a(listener);
    }

    public AvatarRequestBuilder<TranscodeType> typedA(com.bumptech.glide.f.g options) {
        return (AvatarRequestBuilder) super.a(options);
    }

    public AvatarRequestBuilder<TranscodeType> typedA(com.bumptech.glide.l<?, ? super TranscodeType> transition) {
        return (AvatarRequestBuilder) super.a(transition);
    }

    public AvatarRequestBuilder<TranscodeType> typedA(Object model) {
        return (AvatarRequestBuilder) super.a(model);
    }

    public AvatarRequestBuilder<TranscodeType> typedA(String model) {
        return (AvatarRequestBuilder) super.a(model);
    }

    @Override
    protected com.bumptech.glide.j c() {
        return asFile();
    }

    /**
     * clone() and b() both go through cloneRequest, so copies keep this type.
     */
    @Override
    public Object clone() {
        return cloneRequest();
    }

    /**
     * Starts a File builder from this one's state, then applies field a to it.
     */
    protected AvatarRequestBuilder<File> asFile() {
        return new AvatarRequestBuilder<>(File.class, this).typedA(a);
    }

    public AvatarRequestBuilder<TranscodeType> cloneRequest() {
        return (AvatarRequestBuilder) super.b();
    }
}
