package com.evrovia.allpointsrewards.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Represents a row in a recyclerView.
 */
abstract class ListItem {

    /**
     * The stable ID of the item.
     */
    abstract fun getKey(): Any

    /**
     * The layout resource inflated for this item's view.
     */
    abstract fun getLayoutResId(): Int

    /**
     * The function that is called to create the cell's `ViewHolder`.
     */
    abstract fun createViewHolder(view: View): RecyclerView.ViewHolder

    /**
     * Binds the cell's `ViewHolder`.
     */
    abstract fun bindViewHolder(holder: RecyclerView.ViewHolder)
}
