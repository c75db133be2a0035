package com.telrarex.vkapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.d_2;

/**
 * Hands out AvatarRequestBuilder instances in place of the base builder type.
 */
public class AvatarRequestManager extends com.bumptech.glide.k {
    public AvatarRequestManager(d_2 glide, com.bumptech.glide.c.h lifecycle, com.bumptech.glide.c.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public com.bumptech.glide.j a(Class resourceClass) {
        return asClass(resourceClass);
    }

    @Override
    public com.bumptech.glide.j a(String imagePath) {
        return loadDrawable(imagePath);
    }

    // options of another type are copied into AvatarRequestOptions first
    @Override
    protected void a(com.bumptech.glide.f.g options) {
        // Options that are already AvatarRequestOptions pass through unchanged, without a copy.
        if (! (options instanceof AvatarRequestOptions)) {
            options = new AvatarRequestOptions().applyOptions(options);
        }
        super.a(options);
    }

    @SuppressWarnings("unchecked")
    public AvatarRequestBuilder<Drawable> loadDrawable(String imagePath) {
        return (AvatarRequestBuilder<Drawable>) super.a(imagePath);
    }

    public <ResourceType> AvatarRequestBuilder<ResourceType> asClass(Class<ResourceType> resourceClass) {
        return new AvatarRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public com.bumptech.glide.j f() {
        return asBitmap();
    }

    @Override
    public com.bumptech.glide.j g() {
        return asDrawable();
    }

    @SuppressWarnings("unchecked")
    public AvatarRequestBuilder<Bitmap> asBitmap() {
        return (AvatarRequestBuilder<Bitmap>) super.f();
    }

    @SuppressWarnings("unchecked")
    public AvatarRequestBuilder<Drawable> asDrawable() {
        return (AvatarRequestBuilder<Drawable>) super.g();
    }
}
