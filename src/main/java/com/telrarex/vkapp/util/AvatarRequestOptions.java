package com.telrarex.vkapp.util;

import android.graphics.Bitmap;

import com.bumptech.glide.h_2;

// Request options whose methods return this type instead of the base options type
public final class AvatarRequestOptions extends com.bumptech.glide.f.g implements Cloneable {
    /**
     * Single copy path: clone() and the a() override both come here, so either route yields an
     * AvatarRequestOptions.
     */
    public final AvatarRequestOptions cloneOptions() {
        return (AvatarRequestOptions) super.a();
    }

    public final AvatarRequestOptions typedD() {
        return (AvatarRequestOptions) super.d();
    }

    public final AvatarRequestOptions typedE() {
        return (AvatarRequestOptions) super.e();
    }

    public final AvatarRequestOptions typedF() {
        return (AvatarRequestOptions) super.f();
    }

    public final AvatarRequestOptions typedG() {
        return (AvatarRequestOptions) super.g();
    }

    public final AvatarRequestOptions typedH() {
        return (AvatarRequestOptions) super.h();
    }

    public final AvatarRequestOptions typedI() {
        return (AvatarRequestOptions) super.i();
    }

    public final AvatarRequestOptions typedJ() {
        return (AvatarRequestOptions) super.j();
    }

    /**
     * Each override in this class forwards to a typed method that calls the same base method and
     * casts the result. The cast throws ClassCastException if the base ever returns another
     * options type.
     */
    @Override
    public com.bumptech.glide.f.g a() {
        return cloneOptions();
    }

    @Override
    public com.bumptech.glide.f.g a(float value) {
        return typedA(value);
    }

    @Override
    public com.bumptech.glide.f.g a(int value) {
        return typedA(value);
    }

    @Override
    public com.bumptech.glide.f.g a(int first, int second) {
        return typedA(first, second);
    }

    /**
     * AvatarRequestManager relies on applyOptions to copy options of another type into this one.
     */
    @Override
    public com.bumptech.glide.f.g a(com.bumptech.glide.f.g options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.f.g a(h_2 priority) {
        return typedA(priority);
    }

    @Override
    public com.bumptech.glide.f.g a(com.bumptech.glide.load.d.a.k strategy) {
        return typedA(strategy);
    }

    /**
     * Raw override. The generic typedA below ties the option and value types together only for
     * direct callers.
     */
    @Override
    public com.bumptech.glide.f.g a(com.bumptech.glide.load.h option, Object value) {
        return typedA(option, value);
    }

    @Override
    public com.bumptech.glide.f.g a(com.bumptech.glide.load.l transformation) {
        return typedA(transformation);
    }

    @Override
    public com.bumptech.glide.f.g a(boolean flag) {
        return typedA(flag);
    }

    @Override
    public com.bumptech.glide.f.g b(int value) {
        return typedB(value);
    }

    @Override
    public com.bumptech.glide.f.g b(com.bumptech.glide.load.b.i cacheStrategy) {
        return typedB(cacheStrategy);
    }

    @Override
    public com.bumptech.glide.f.g b(com.bumptech.glide.load.g key) {
        return typedB(key);
    }

    @Override
    public com.bumptech.glide.f.g b(Class type) {
        return typedB(type);
    }

    @Override
    public com.bumptech.glide.f.g b(boolean flag) {
        return typedB(flag);
    }

    public final AvatarRequestOptions typedA(float value) {
        return (AvatarRequestOptions) super.a(value);
    }

    public final AvatarRequestOptions typedA(int first, int second) {
        return (AvatarRequestOptions) super.a(first, second);
    }

    public final AvatarRequestOptions applyOptions(com.bumptech.glide.f.g options) {
        return (AvatarRequestOptions) super.a(options);
    }

    public final AvatarRequestOptions typedA(h_2 priority) {
        return (AvatarRequestOptions) super.a(priority);
    }

    public final AvatarRequestOptions typedA(com.bumptech.glide.load.d.a.k strategy) {
        return (AvatarRequestOptions) super.a(strategy);
    }

    public final <T> AvatarRequestOptions typedA(com.bumptech.glide.load.h<T> option, T value) {
        return (AvatarRequestOptions) super.a(option, value);
    }

    public final AvatarRequestOptions typedA(com.bumptech.glide.load.l<Bitmap> transformation) {
        return (AvatarRequestOptions) super.a(transformation);
    }

    public final AvatarRequestOptions typedA(int value) {
        return (AvatarRequestOptions) super.a(value);
    }

    public final AvatarRequestOptions typedB(com.bumptech.glide.load.b.i cacheStrategy) {
        return (AvatarRequestOptions) super.b(cacheStrategy);
    }

    public final AvatarRequestOptions typedB(com.bumptech.glide.load.g key) {
        return (AvatarRequestOptions) super.b(key);
    }

    public final AvatarRequestOptions typedB(Class<?> type) {
        return (AvatarRequestOptions) super.b(type);
    }

    public final AvatarRequestOptions typedA(boolean flag) {
        return (AvatarRequestOptions) super.a(flag);
    }

    /**
     * Cloneable clone() shares cloneOptions, keeping both copy routes on the same type.
     */
    @Override
    public Object clone() {
        return cloneOptions();
    }

    @Override
    public com.bumptech.glide.f.g d() {
        return typedD();
    }

    public final AvatarRequestOptions typedB(int value) {
        return (AvatarRequestOptions) super.b(value);
    }

    public final AvatarRequestOptions typedB(boolean flag) {
        return (AvatarRequestOptions) super.b(flag);
    }

    @Override
    public com.bumptech.glide.f.g e() {
        return typedE();
    }

    @Override
    public com.bumptech.glide.f.g f() {
        return typedF();
    }

    @Override
    public com.bumptech.glide.f.g g() {
        return typedG();
    }

    @Override
    public com.bumptech.glide.f.g h() {
        return typedH();
    }

    @Override
    public com.bumptech.glide.f.g i() {
        return typedI();
    }

    @Override
    public com.bumptech.glide.f.g j() {
        return typedJ();
    }
}
