/*
 * Extension helpers for the mobile pay screens: they apply a configured background, fade views and
 * text in, animate text color, and restyle dialog text with a chosen font family. The background
 * helper reads the config values backgroundImage, backgroundGradientColors and backgroundColor. It
 * uses GradientColorParser for a two-stop gradient and repeats the same gradient-then-color
 * fallback in three places. Animation helpers read their durations in milliseconds from integer
 * resources. The fade helpers make a view VISIBLE only once its fade has ended.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IntegerRes
import androidx.core.content.ContextCompat
import app.font.google.FontFamily
import app.font.google.setCustomFont
import app.font.google.GoogleFont
import com.evrovia.allpointsrewards.core.config.backgroundColor
import com.evrovia.allpointsrewards.core.config.backgroundGradientColors
import com.evrovia.allpointsrewards.core.config.backgroundImage
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.ontherun.R

/**
 * Exposes NoOpAction as a plain function value that takes any argument and does nothing.
 */
val noOpAction: (Any) -> Unit = NoOpAction

/**
 * Applies the configured background: the image if one is set (falling back to the
 * gradient or plain color when it can't be loaded), otherwise the gradient, otherwise the color.
 */
fun androidx.fragment.app.FragmentActivity.setBackground(rootLayout: ViewGroup) {
    // Branches are tried in order, so an image wins over a gradient and a gradient wins over a
    // color; with none of them set, the layout keeps its current background.
    when {
        backgroundImage != null -> {
            // The image loads asynchronously, so the root layout keeps its current background
            // until one of the callbacks below runs.
            GlideHelper.with(this)
                .asBitmap()
                .load(nullIfBlank(backgroundImage))
                .into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                    ) {
                        // The bitmap goes into the layout's own background ImageView, which is
                        // made visible here; the root layout's background itself is not changed.
                        val bg = rootLayout.findViewById<ImageView>(R.id.background)
                        bg.visibility = View.VISIBLE
                        bg.setImageBitmap(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // A failed load falls back the same way as the branch without an image: a
                        // top-to-bottom gradient from the first to the last configured color, or
                        // the plain color if those don't parse. A single entry yields equal first
                        // and last colors, so the gradient is flat.
                        val gradientColors = GradientColorParser(backgroundGradientColors)

                        if (gradientColors != null) {
                            rootLayout.background = GradientDrawable(
                                GradientDrawable.Orientation.TOP_BOTTOM, gradientColors
                            )
                        } else if (backgroundColor != null) {
                            rootLayout.setBackgroundColor(Color.parseColor(backgroundColor))
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // When the request is cleared, the same fallback is applied to the root
                        // layout, and the background ImageView is left untouched.
                        val gradientColors = GradientColorParser(backgroundGradientColors)

                        if (gradientColors != null) {
                            rootLayout.background = GradientDrawable(
                                GradientDrawable.Orientation.TOP_BOTTOM, gradientColors
                            )
                        } else if (backgroundColor != null) {
                            rootLayout.setBackgroundColor(Color.parseColor(backgroundColor))
                        }
                    }
                })
        }
        backgroundGradientColors != null -> {
            // This branch is reached only when no image is configured. A list that yields no
            // colors, such as an empty one where first() throws inside the parser and is caught,
            // drops through to the plain color.
            val gradientColors = GradientColorParser(backgroundGradientColors)

            if (gradientColors != null) {
                rootLayout.background = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, gradientColors
                )
            } else if (backgroundColor != null) {
                rootLayout.setBackgroundColor(Color.parseColor(backgroundColor))
            }
        }
        backgroundColor != null -> {
            rootLayout.setBackgroundColor(Color.parseColor(backgroundColor))
        }
    }
}

/**
 * Resolves the string resource and delegates to the String overload, so both overloads fade the
 * same way.
 */
fun TextView.fadeInAndSet(string: Int, durationRes: Int) {
    val strVal = context.getString(string)
    fadeInAndSet(strVal, durationRes)
}

/** Animates the text color to the given color; returns null when it already has that color. */
fun TextView.animateToTextColor(colorRes: Int, durationRes: Int): Unit? {
    // takeIf turns an unchanged color into null, so no animator starts and the caller gets null
    // instead of Unit, which tells it whether an animation began.
    val color = ContextCompat.getColor(context, colorRes)
        .takeIf { it != currentTextColor }

    if (color != null) {
        // ObjectAnimator drives the "textColor" property through the view's setter. ArgbEvaluator
        // blends each ARGB channel from the current color to the target, rather than interpolating
        // the packed int.
        val anim =
            ObjectAnimator.ofObject(this, "textColor", ArgbEvaluator(), currentTextColor, color)
                .setDuration(resources.getInteger(durationRes).toLong())
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            // Animator calls onAnimationEnd after a cancel as well, so the exact target color is
            // set even if the animation is stopped early.
            override fun onAnimationEnd(animation: Animator) { this@animateToTextColor.setTextColor(color) }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        anim.start()
        return Unit
    }
    return null
}

fun TextView.fadeInAndSet(string: String, durationRes: Int) {
    // The text is replaced before the fade starts, so the new string is what fades in from full
    // transparency.
    setText(string)

    val anim = AlphaAnimation(0.0f, 1.0f)
    anim.interpolator = DecelerateInterpolator()
    anim.duration = resources.getInteger(durationRes).toLong()
    anim.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {}
        // Visibility changes only after the fade finishes; the alpha animation itself does not
        // change it.
        override fun onAnimationEnd(animation: Animation) { this@fadeInAndSet.visibility = View.VISIBLE }
        override fun onAnimationStart(animation: Animation) {}
    })

    startAnimation(anim)
}

/**
 * The message text gets the family's regular weight, and the positive, negative and neutral
 * buttons (button1 to button3) get its bold weight. Families other than ROBOTO and MONTSERRAT
 * leave the dialog unchanged. Each view is looked up in the dialog's window, and any that is
 * absent is skipped.
 */
fun androidx.appcompat.app.AlertDialog.addTypeface(typeface: FontFamily) {
    when (typeface) {
        FontFamily.ROBOTO -> {
            window?.findViewById<TextView>(android.R.id.message)?.let {
                it.setCustomFont(GoogleFont.ROBOTO_REGULAR)
            }
            window?.findViewById<TextView>(android.R.id.button1)?.let {
                it.setCustomFont(GoogleFont.ROBOTO_BOLD)
            }
            window?.findViewById<TextView>(android.R.id.button2)?.let {
                it.setCustomFont(GoogleFont.ROBOTO_BOLD)
            }
            window?.findViewById<TextView>(android.R.id.button3)?.let {
                it.setCustomFont(GoogleFont.ROBOTO_BOLD)
            }
        }
        FontFamily.MONTSERRAT -> {
            window?.findViewById<TextView>(android.R.id.message)?.let {
                it.setCustomFont(GoogleFont.MONTSERRAT_REGULAR)
            }
            window?.findViewById<TextView>(android.R.id.button1)?.let {
                it.setCustomFont(GoogleFont.MONTSERRAT_BOLD)
            }
            window?.findViewById<TextView>(android.R.id.button2)?.let {
                it.setCustomFont(GoogleFont.MONTSERRAT_BOLD)
            }
            window?.findViewById<TextView>(android.R.id.button3)?.let {
                it.setCustomFont(GoogleFont.MONTSERRAT_BOLD)
            }
        }
        else -> { }
    }
}

/**
 * Uses the same font mapping as the AlertDialog version, but only the message text is restyled
 * here.
 */
fun ProgressDialog.addTypeface(typeface: FontFamily) {
    when (typeface) {
        FontFamily.ROBOTO -> {
            window?.findViewById<TextView>(android.R.id.message)?.let {
                it.setCustomFont(GoogleFont.ROBOTO_REGULAR)
            }
        }
        FontFamily.MONTSERRAT -> {
            window?.findViewById<TextView>(android.R.id.message)?.let {
                it.setCustomFont(GoogleFont.MONTSERRAT_REGULAR)
            }
        }
        else -> { }
    }
}

/**
 * Fades the view in from transparent over a duration taken from a resource, defaulting to the
 * short mobile pay animation.
 */
fun View.fadeIn(@IntegerRes durationRes: Int = R.integer.mobile_pay_short_animation) {
    val anim = AlphaAnimation(0.0f, 1.0f)
    anim.interpolator = DecelerateInterpolator()
    anim.duration = resources.getInteger(durationRes).toLong()
    anim.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) { }
        override fun onAnimationEnd(animation: Animation) { this@fadeIn.visibility = View.VISIBLE }
        override fun onAnimationStart(animation: Animation) { }
    })

    startAnimation(anim)
}

/**
 * Calls f only when both arguments are non-null: ifBothNonNull(2, 3) { a, b -> a + b } gives 5,
 * while a null on either side gives null without calling f. Because the function is inline, f may
 * return from the enclosing function.
 */
inline fun <T1 : Any, T2 : Any, R : Any> ifBothNonNull(
    a: T1?, b: T2?, f: (T1, T2) -> R
): R? {
    return if (a != null && b != null) f(a, b)
    else null
}
