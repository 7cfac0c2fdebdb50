/*
 * Glide application module that sets app-wide defaults. Every Drawable load cross-fades in over a
 * duration read from an integer resource. URL fetches go through the application's OkHttp client
 * instead of Glide's own network loader. Glide finds the class through the annotation and calls
 * applyOptions and registerComponents once while it builds its singleton.
 */
package com.evrovia.allpointsrewards.core.glide

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.ontherun.R
import java.io.InputStream

@com.bumptech.glide.annotation.GlideModule
class AllPointsGlideModule : com.bumptech.glide.module.AppGlideModule() {
    private fun buildCrossFadeOption(): DrawableTransitionOptions {
        // Read through the application singleton, not the passed context, so that instance must
        // exist before Glide is first used.
        val animDuration = AllPointRewardsApplication.getInstance().resources.getInteger(R.integer.image_crossfade)
        return DrawableTransitionOptions.withCrossFade(animDuration)
    }

    @Override
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
        builder.setDefaultTransitionOptions(Drawable::class.java, buildCrossFadeOption())
    }

    @Override
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // replace drops any loaders already registered for GlideUrl to InputStream, so every
        // network image request uses this client and its configuration.
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(AllPointRewardsApplication.getInstance().okHttpClient)
        )
    }
}
