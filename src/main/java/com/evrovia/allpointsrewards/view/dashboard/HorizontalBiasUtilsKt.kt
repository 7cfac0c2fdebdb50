package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * One shared instance, reused by every call, so this must only be used from the main thread.
 */
private val constraintSet = ConstraintSet()

/**
 * Despite the name, this sets a height ratio, for example 16 and 9 give "H,16:9".
 */
fun View.setHorizontalBias(width: Int, height: Int) {
    applyBias(this, width, height)
}

// Constrains the view's height to the given width:height ratio inside its ConstraintLayout parent.
private fun applyBias(view: View, width: Int, height: Int) {
    // Throws if the parent is not a ConstraintLayout; the view also needs an id.
    val parent = view.parent as ConstraintLayout
    constraintSet.clone(parent)
    constraintSet.setDimensionRatio(view.id, "H,$width:$height")
    constraintSet.applyTo(parent)
}
