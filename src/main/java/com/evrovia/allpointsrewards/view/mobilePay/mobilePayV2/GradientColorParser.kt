package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.graphics.Color

/** Builds gradient colors from the first and last entries; null if they can't be parsed. */
internal object GradientColorParser : (List<String>?) -> IntArray? {
    /**
     * A null list makes parseColor throw, and an empty list makes first() throw; both are
     * swallowed, so the result is null rather than a crash.
     */
    override fun invoke(p1: List<String>?): IntArray? {
        var gradientColors: IntArray? = null
        try {
            // Only the first and last entries are used; a one-entry list gives a two-stop gradient
            // of the same color.
            gradientColors = intArrayOf(
                Color.parseColor(p1?.first()),
                Color.parseColor(p1?.last())
            )
        } catch (e: Exception) {}

        return gradientColors
    }
}
