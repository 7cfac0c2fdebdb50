package com.evrovia.allpointsrewards.core.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.o.j_2;
import com.bumptech.glide.load.q.d.l_2;
import com.bumptech.glide.s.h_2;

/**
 * Overrides the chainable methods of {@link h_2} so that they return this type.
 */
public final class GlideRequestOptions extends h_2 implements Cloneable {

    /**
     * Unlike the other overrides, this one ignores the parent's return value and returns this. The
     * call therefore always changes this instance in place.
     */
    @SuppressWarnings("CheckResult")
    @NonNull
    @Override
    public GlideRequestOptions L() {
        super.L();
        return this;
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions M() {
        // This cast, and every cast below, holds only if the parent method returns an object whose
        // runtime class is GlideRequestOptions. That is true when it returns this or a copy of the
        // same class.
        return (GlideRequestOptions) super.M();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions N() {
        return (GlideRequestOptions) super.N();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions O() {
        return (GlideRequestOptions) super.O();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions b(boolean useAnimationPool) {
        return (GlideRequestOptions) super.b(useAnimationPool);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions clone() {
        // The copy must keep the runtime class. Otherwise the cast to GlideRequestOptions fails.
        return (GlideRequestOptions) super.clone();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions a(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions a(@NonNull j_2 diskCacheStrategy) {
        // The disk cache strategy is passed through unchanged. Only the return type differs from
        // the parent.
        return (GlideRequestOptions) super.a(diskCacheStrategy);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions a(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions a(boolean isCacheable) {
        return (GlideRequestOptions) super.a(isCacheable);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions a(int overrideWidth, int overrideHeight) {
        // Both sizes go to the parent as given. This override adds no range check.
        return (GlideRequestOptions) super.a(overrideWidth, overrideHeight);
    }

    @SuppressWarnings("CheckResult")
    @Override
    @NonNull
    public GlideRequestOptions a(@NonNull g_2 placeholderInfo) {
        return (GlideRequestOptions) super.a(placeholderInfo);
    }

    @SuppressWarnings("CheckResult")
    @Override
    @NonNull
    public <Y> GlideRequestOptions a(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        // The option and value go to the parent together. The generic Y keeps the value's type
        // tied to the option's type.
        return (GlideRequestOptions) super.a(option, value);
    }

    @SuppressWarnings("CheckResult")
    @Override
    @NonNull
    public GlideRequestOptions a(@NonNull Class<?> decodeClass) {
        return (GlideRequestOptions) super.a(decodeClass);
    }

    @SuppressWarnings("CheckResult")
    @Override
    @NonNull
    public GlideRequestOptions a(@NonNull l_2 downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    @SuppressWarnings("CheckResult")
    @Override
    @NonNull
    public GlideRequestOptions a(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions a(@NonNull com.bumptech.glide.s.a<?> o) {
        // This merges another options object into this one through the parent. GlideRequestManager
        // uses it to wrap options that are not this type.
        return (GlideRequestOptions) super.a(o);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions a() {
        // This method takes no arguments, so it is a separate overload from the a(...) methods
        // above. Only its return type changes.
        return (GlideRequestOptions) super.a();
    }

}
