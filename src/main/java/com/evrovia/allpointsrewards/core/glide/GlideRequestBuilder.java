/*
 * Narrows the return types of Glide's chainable RequestBuilder methods so that a chain started
 * from GlideRequestManager stays typed as GlideRequestBuilder through every step. Each override
 * calls the parent method, then either casts the parent's result or returns this. A cast holds
 * when the parent returns this builder or a copy made through clone, because Object.clone keeps
 * the runtime class. GlideRequestManager.as creates these builders, and its asBitmap, asDrawable
 * and load results reach the methods here.
 */
package com.evrovia.allpointsrewards.core.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Request builder whose chainable methods return this type.
 * Used in conjunction with {@link GlideRequestManager}.
 * @param <TranscodeType> = the type defined in the request manager load calls.
 * */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * The constructor is package-private, so builders come from this package, for example from
     * GlideRequestManager.as, which passes its own glide, context and the wanted resource class.
     */
    GlideRequestBuilder(@NonNull Glide glide, RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /*Override all overloaded/inherited implemented methods to provide
    the correct return type for this class/implementation. */
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        // The parent declares the generic options type as its return type. Without the cast the
        // chain would drop back to RequestBuilder and lose this type's overrides.
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> fitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean isAnimationAllowed) {
        // This is useAnimationPool. It is a different method from the no-argument autoClone() called by
        // cloneBuilder.
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(isAnimationAllowed);
    }

    @NonNull
    public GlideRequestBuilder<TranscodeType> cloneBuilder() {
        // This exposes the parent's autoClone() under a readable name. The result is cast back
        // to this builder type.
        return (GlideRequestBuilder<TranscodeType>) super.autoClone();
    }

    /**
     * Object.clone keeps the runtime class, so the copy is still a GlideRequestBuilder and the
     * cast holds.
     */
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Glide expects a multiplier between 0 and 1. For example, 0.5 loads the image at half the
     * size of the target.
     */
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * For example, DiskCacheStrategy.NONE keeps this request from reading or writing the disk
     * cache.
     */
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * Passing true makes this request bypass the memory cache.
     */
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean isCacheable) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(isCacheable);
    }

    /**
     * Sizes are in pixels. Passing 200 and 100 loads at 200 by 100 instead of the target view's
     * measured size.
     */
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (GlideRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    /**
     * The key becomes part of the cache key, so a changed key gives a cache miss and a fresh load.
     */
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> signature(@NonNull Key placeholderInfo) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(placeholderInfo);
    }

    @Override
    @NonNull
    public <Y> GlideRequestBuilder<TranscodeType> set(@NonNull com.bumptech.glide.load.Option<Y> key, @NonNull Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.set(key, value);
    }

    /**
     * The class chooses the resource type that Glide decodes into before transcoding to
     * TranscodeType.
     */
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> decode(@NonNull Class<?> toDecode) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(toDecode);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    /**
     * Only Bitmap transformations are accepted here, matching the parent overload.
     */
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * Values set in the given options replace the matching ones already set here. Values the
     * argument leaves unset stay as they were.
     */
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * Unlike the casting overrides, this drops the parent's return value and hands back this
     * builder.
     */
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> listener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        super.listener(requestListener);
        return this;
    }

    /**
     * The model can be any type that Glide has a loader for. The annotation marks null as
     * accepted.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        super.load(model);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable String model) {
        super.load(model);
        return this;
    }

    /**
     * The annotations mark the id as a drawable or raw resource. Here the parent's result is cast
     * instead of discarded.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable @DrawableRes @RawRes Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }
}
