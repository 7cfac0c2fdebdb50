/*
 * An ImageView that can replace one measured side with the other side multiplied by aspectRatio.
 * Its three settings are read from styled XML attributes at construction and can be changed later,
 * and changing a setting requests a new layout. onMeasure lets the base class measure first and
 * then, only when the ratio is enabled, overwrites that result.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail.util

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.evrovia.ontherun.R

/**
 * 기준 길이(dominantMeasurement)에 aspectRatio를 곱해서 나머지 길이를 정하는 ImageView.
 * dominantMeasurement: 0 = width 기준, 1 = height 기준
 */
class AspectRatioImageView @JvmOverloads constructor(context: Context, attrs : AttributeSet? = null) : AppCompatImageView(context, attrs) {
    /**
     * Multiplier applied to the dominant side. When the ratio is disabled, onMeasure ignores it,
     * so no relayout is requested.
     */
    var aspectRatio = 1.0f
        set(value) {
            field = value
            if (this.aspectRatioEnabled)
                this.requestLayout()
        }
    var aspectRatioEnabled = false
        set(value) {
            field = value
            this.requestLayout()
        }
    /**
     * The setter accepts only 0 (width drives height) or 1 (height drives width) and throws for
     * anything else.
     */
    var dominantMeasurement = 0
        set(value) {
            if (value != 0 && value != 1)
                throw IllegalArgumentException("Invalid measurement type.")
            field = value
            this.requestLayout()
        }

    init {
        // Styled indices 0, 1 and 2 go to ratio, enabled and dominant side, with defaults matching
        // the field initializers. Each assignment runs its setter.
        val attributeArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView)
        aspectRatio = attributeArray.getFloat(0, 1.0f)
        aspectRatioEnabled = attributeArray.getBoolean(1, false)
        dominantMeasurement = attributeArray.getInt(2, 0)
        attributeArray.recycle()
    }

    /**
     * Example: with width dominant, a measured width of 301 and a ratio of 0.5 gives a height of
     * 150, because toInt truncates 150.5. The result is not clamped to the parent's measure specs.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (!this.aspectRatioEnabled)
            return

        val width: Int
        val height: Int

        if (dominantMeasurement == 0) {
            // 측정된 width 기준으로 height 계산
            width = measuredWidth
            height = (width * aspectRatio).toInt()
        } else if (dominantMeasurement == 1) {
            // 측정된 height 기준으로 width 계산
            height = measuredHeight
            width = (height * aspectRatio).toInt()
        } else {
            throw IllegalStateException("Unknown measurement with " + "ID $dominantMeasurement")
        }

        setMeasuredDimension(width, height)
    }
}
