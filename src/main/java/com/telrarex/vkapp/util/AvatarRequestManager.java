/*
 * Glide request manager whose builders are AvatarRequestBuilder instances. as() routes to asClass,
 * which constructs one directly. asBitmap, asDrawable and load(String) cast what the base returns,
 * relying on the base building through the overridden as(). Options passed to setRequestOptions
 * are first converted to AvatarRequestOptions.
 */
package com.telrarex.vkapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

public class AvatarRequestManager extends com.bumptech.glide.RequestManager {
    public AvatarRequestManager(Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> com.bumptech.glide.RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return asClass(resourceClass);
    }

    @Override
    public com.bumptech.glide.RequestBuilder<Drawable> load(String imagePath) {
        return loadDrawable(imagePath);
    }

    // options of another type are copied into AvatarRequestOptions first
    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        if (! (options instanceof AvatarRequestOptions)) {
            // applyOptions merges the given settings into a new default instance, so the stored
            // options keep those values while gaining the subclass type.
            options = new AvatarRequestOptions().applyOptions(options);
        }
        super.setRequestOptions(options);
    }

    @SuppressWarnings("unchecked")
    public AvatarRequestBuilder<Drawable> loadDrawable(String imagePath) {
        return (AvatarRequestBuilder<Drawable>) super.load(imagePath);
    }

    public <ResourceType> AvatarRequestBuilder<ResourceType> asClass(Class<ResourceType> resourceClass) {
        // Passes the base class's glide and context fields, so the builder uses this manager's
        // Glide instance.
        return new AvatarRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public AvatarRequestBuilder<Bitmap> asBitmap() {
        return (AvatarRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    @SuppressWarnings("unchecked")
    public AvatarRequestBuilder<Drawable> asDrawable() {
        return (AvatarRequestBuilder<Drawable>) super.asDrawable();
    }
}
