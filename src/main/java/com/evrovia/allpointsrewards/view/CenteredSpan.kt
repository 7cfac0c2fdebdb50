package com.evrovia.allpointsrewards.view

import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import kotlin.math.roundToInt

internal class CenteredSpan : MetricAffectingSpan() {
    // Shifts the baseline by the difference between the ascent/descent height and the full line height.
    fun TextPaint.center() {
        val metrics = fontMetrics
        // The baseline moves by the gap between the glyph height and the full line box; for ascent
        // -10, descent 3, top -12, bottom 5, the shift is 13 - 17 = -4.
        baselineShift += (metrics.descent - metrics.ascent - (metrics.bottom - metrics.top)).roundToInt()
    }

    override fun updateDrawState(paint: TextPaint) = paint.center()

    override fun updateMeasureState(paint: TextPaint) = paint.center()
}
