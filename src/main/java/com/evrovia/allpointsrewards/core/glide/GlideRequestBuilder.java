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
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.o.j_2;

/**
 * Request builder whose chainable methods return this type.
 * Used in conjunction with {@link GlideRequestManager}.
 * @param <TranscodeType> = the type defined in the request manager load calls.
 * */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * This constructor is package-private, so only classes in this package can create builders.
     * GlideRequestManager is the one shown doing so.
     */
    GlideRequestBuilder(@NonNull Glide glide, RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /*Override all overloaded/inherited implemented methods to provide
    the correct return type for this class/implementation. */
    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> M() {
        // Every cast below holds only if the parent method returns this builder or a copy with the
        // same runtime class.
        return (GlideRequestBuilder<TranscodeType>) super.M();
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> N() {
        return (GlideRequestBuilder<TranscodeType>) super.N();
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> O() {
        return (GlideRequestBuilder<TranscodeType>) super.O();
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> b(boolean isAnimationAllowed) {
        // This is the one-argument b. It is a different method from the no-argument b() called by
        // cloneBuilder.
        return (GlideRequestBuilder<TranscodeType>) super.b(isAnimationAllowed);
    }

    @NonNull
    public GlideRequestBuilder<TranscodeType> cloneBuilder() {
        // This exposes the parent's no-argument b() under a readable name. The result is cast back
        // to this builder type.
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> clone() {
        // The clone must keep the runtime class. Otherwise this cast fails.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> a(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> a(@NonNull j_2 diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> a(@NonNull Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.a(priority);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> a(boolean isCacheable) {
        return (GlideRequestBuilder<TranscodeType>) super.a(isCacheable);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> a(int overrideWidth, int overrideHeight) {
        // Both sizes go to the parent as given. This override adds no range check.
        return (GlideRequestBuilder<TranscodeType>) super.a(overrideWidth, overrideHeight);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> a(@NonNull g_2 placeholderInfo) {
        return (GlideRequestBuilder<TranscodeType>) super.a(placeholderInfo);
    }

    @Override
    @NonNull
    public <Y> GlideRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.Option<Y> key, @NonNull Y value) {
        // The key and value go to the parent together. The generic Y ties the value's type to the
        // key's type.
        return (GlideRequestBuilder<TranscodeType>) super.a(key, value);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> a(@NonNull Class<?> toDecode) {
        return (GlideRequestBuilder<TranscodeType>) super.a(toDecode);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.q.d.l_2 strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> a(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.s.a<?> requestOptions) {
        // The options are passed to the parent unchanged. Only the return type of the chain
        // differs.
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @Override
    @NonNull
    public GlideRequestBuilder<TranscodeType> a(@Nullable com.bumptech.glide.s.g_2<TranscodeType> requestListener) {
        // The parent's result is discarded and this is returned. The call must therefore change
        // this builder in place, not a copy.
        super.a(requestListener);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(@Nullable Object model) {
        // This model overload returns this rather than casting the parent's result, so chaining
        // continues on the same instance.
        super.a(model);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(@Nullable String model) {
        // This String overload behaves the same as the Object overload: the builder is changed in
        // place and this is returned.
        super.a(model);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(@Nullable @DrawableRes @RawRes Integer resourceId) {
        // This overload casts the parent's result, unlike the two model overloads above.
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
    }
}
