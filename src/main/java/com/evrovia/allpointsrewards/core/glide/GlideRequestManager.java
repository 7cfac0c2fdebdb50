package com.evrovia.allpointsrewards.core.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Use this class in combination with {@link GlideRequestBuilder}
 * */
public class GlideRequestManager extends RequestManager {

    /**
     * All four arguments go straight to the parent. This class keeps no state of its own.
     */
    public GlideRequestManager(@NonNull Glide glide, Lifecycle lifecycle,
                               RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Builders created here are GlideRequestBuilder instances. The casts in asBitmap, asDrawable and load hold
        // only when the parent's builders come from this override.
        return new GlideRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The result is typed for Bitmap loads. The cast relies on the builder created by
        // as(Class).
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable String string) {
        // A null string is passed to the parent as is. This class adds no check for null.
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable @DrawableRes @RawRes Integer resourceId) {
        // A null resource id is passed to the parent as is. Only the return type changes.
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    /* Wraps foreign options so the stored options are always this app's type. */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Options that are already this type are stored directly. Any other options are merged
        // into a new GlideRequestOptions, so the stored options can always be cast back.
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(options));
        }
    }
}
