/*
 * Sets up a ViewPager with overlapping pages, attaches a new CardPagerAdapter and slides the pager
 * in, returning the adapter so callers can add cards later.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.animation.ObjectAnimator
import android.content.res.Resources
import android.util.TypedValue
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

fun setupPager(
    pager: ViewPager,
    fm: FragmentManager,
    cards: List<BaseCard>,
    key: String
): CardPagerAdapter {
    // A negative margin of 36 dp makes neighbouring pages overlap the current one.
    pager.pageMargin = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        -36f,
        Resources.getSystem().displayMetrics
    ).toInt()
    pager.offscreenPageLimit = 2
    val adapter = CardPagerAdapter(
        fm,
        cards,
        key = key,
    )

    pager.adapter = adapter

    // Starts one full screen width to the right and eases to zero over 300 ms.
    val animator = ObjectAnimator.ofFloat(
        pager,
        "translationX",
        Resources.getSystem().displayMetrics.widthPixels.toFloat(),
        0f
    )
    animator.duration = 300L
    animator.interpolator = DecelerateInterpolator()
    animator.start()

    return adapter
}
