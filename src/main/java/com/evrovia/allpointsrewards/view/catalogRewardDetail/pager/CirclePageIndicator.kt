/*
 * Draws a dot indicator for a ViewPager. setViewPager registers the view as the pager's
 * page-change listener, and onPageSelected stores the new position and redraws. onDraw reads the
 * page count from the pager's adapter on every draw, so a changed adapter shows on the next
 * redraw.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail.pager

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.evrovia.allpointsrewards.view.dpToPixels

/**
 * Draws one dot per page of the attached ViewPager, centred in a row; the current page's dot is
 * filled and the others are outlined. With no pager attached, nothing is drawn.
 */
class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), ViewPager.OnPageChangeListener {
    private var viewPager: ViewPager? = null
    private var currentPage = 0
    private val radius = 4f.dpToPixels()
    private val gap = 8f.dpToPixels()
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1f.dpToPixels()
        color = Color.WHITE
    }

    /**
     * Replaces the pager followed before; null detaches the indicator and hides the dots.
     */
    fun setViewPager(pager: ViewPager?) {
        // The old pager's listener is removed first, so a replaced pager no longer moves the dots.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = pager
        pager?.addOnPageChangeListener(this)
        currentPage = pager?.currentItem ?: 0
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is the dot diameter plus the stroke width, because half the outline lies
        // outside the radius. With a 4dp radius and a 1dp stroke, that is 9dp plus padding.
        val height = paddingTop + paddingBottom + (2 * radius + strokePaint.strokeWidth).toInt()
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = viewPager?.adapter?.count ?: 0
        if (count == 0) return
        val rowWidth = count * 2 * radius + (count - 1) * gap
        val cy = paddingTop + radius + strokePaint.strokeWidth / 2
        // The row is centred in the padded width, and cx starts at the first dot's centre. For
        // example, 3 pages give 3 * 8dp + 2 * 8dp = 40dp of row, and each step moves cx by 16dp.
        var cx = paddingLeft + (width - paddingLeft - paddingRight - rowWidth) / 2 + radius
        for (page in 0 until count) {
            canvas.drawCircle(cx, cy, radius, if (page == currentPage) fillPaint else strokePaint)
            cx += 2 * radius + gap
        }
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
