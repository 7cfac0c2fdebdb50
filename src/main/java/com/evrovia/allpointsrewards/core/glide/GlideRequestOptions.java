/*
 * Gives RequestOptions the same treatment that GlideRequestBuilder gives the request builder. Each
 * chainable method is overridden to call the parent, so chains on these options stay typed as
 * GlideRequestOptions. GlideRequestManager wraps any other RequestOptions in a new instance of
 * this class, so the options it stores have this type. Each cast holds because the parent returns
 * this object or a copy whose runtime class clone keeps.
 */
package com.evrovia.allpointsrewards.core.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Overrides the chainable methods of {@link RequestOptions} so that they return this type.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * CheckResult is suppressed because methods here either pass on or ignore a result that the
     * lint check would flag. Here the parent's return value is dropped and this is returned.
     */
    @SuppressWarnings("CheckResult")
    @NonNull
    @Override
    public GlideRequestOptions lock() {
        super.lock();
        return this;
    }

    /**
     * Scales the image to fill the target and crops what overflows.
     */
    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions circleCrop() {
        // Crops to a circle that fits the target.
        return (GlideRequestOptions) super.circleCrop();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions fitCenter() {
        // Scales the whole image to fit inside the target without cropping.
        return (GlideRequestOptions) super.fitCenter();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    /**
     * Object.clone keeps the runtime class, which is why the cast to GlideRequestOptions holds.
     */
    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * The value is between 0 and 1. For example, 0.25 asks for a quarter of the target size.
     */
    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions skipMemoryCache(boolean isCacheable) {
        return (GlideRequestOptions) super.skipMemoryCache(isCacheable);
    }

    /**
     * Fixes the load size in pixels, for example 300 by 300, in place of the target's size.
     */
    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions override(int overrideWidth, int overrideHeight) {
        return (GlideRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @SuppressWarnings("CheckResult")
    @Override
    @NonNull
    public GlideRequestOptions signature(@NonNull Key placeholderInfo) {
        // The key joins the cache key, so changing it skips earlier cached results.
        return (GlideRequestOptions) super.signature(placeholderInfo);
    }

    @SuppressWarnings("CheckResult")
    @Override
    @NonNull
    public <Y> GlideRequestOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @SuppressWarnings("CheckResult")
    @Override
    @NonNull
    public GlideRequestOptions decode(@NonNull Class<?> decodeClass) {
        return (GlideRequestOptions) super.decode(decodeClass);
    }

    @SuppressWarnings("CheckResult")
    @Override
    @NonNull
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    @SuppressWarnings("CheckResult")
    @Override
    @NonNull
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Values set in o win over ones set earlier. For example, a priority set in o replaces a
     * priority already set here.
     */
    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
        return (GlideRequestOptions) super.apply(o);
    }

    /**
     * After autoClone, a change made to these options once they are locked goes to a copy instead
     * of throwing.
     */
    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions autoClone() {
        // This method takes no arguments. Only its return type changes.
        return (GlideRequestOptions) super.autoClone();
    }

}
