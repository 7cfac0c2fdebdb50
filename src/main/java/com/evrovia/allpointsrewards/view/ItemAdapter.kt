/*
 * Feeds a RecyclerView from ListItem rows, diffing each submitted list in the background by
 * getKey() identity and equals() contents. Every row class gets an integer view type when
 * getItemViewType first meets it. The first row of that class is kept and later supplies the
 * layout and holder factory for all rows of that type. So getItemViewType must run for a type
 * before onCreateViewHolder asks for it.
 */
package com.evrovia.allpointsrewards.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * Adapter for generating a row in a recyclerView from a ListItem.
 */
class ItemAdapter : Adapter<ViewHolder>() {
    private val differ = AsyncListDiffer(this, ItemDiffCallback())
    private var viewTypeCounter = 0
    private val viewTypes: MutableMap<Class<*>, Int> = mutableMapOf()
    private val rowsByViewType: MutableMap<Int, ListItem> = mutableMapOf()

    fun submitItems(items: List<ListItem>) {
        differ.submitList(items)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        differ.currentList[position].bindViewHolder(holder)
    }

    override fun getItemCount() = differ.currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The stored sample row supplies both layout and holder; the !! relies on getItemViewType
        // having handed out this type first.
        val item = rowsByViewType[viewType]!!
        return try {
            LayoutInflater
                .from(parent.context)
                .inflate(item.getLayoutResId(), parent, false)
        } catch (e: Exception) {
            // If inflation throws, the error is logged and an empty View stands in, so
            // createViewHolder still receives a view.
            logError(e)
            View(parent.context)
        }.let { item.createViewHolder(it) }
    }

    override fun getItemViewType(position: Int): Int {
        val row = differ.currentList[position]
        return viewTypes.getOrPut(row::class.java) {
            // Types count up from 0 in first-seen order: the first row class gets 0, the next new
            // class gets 1.
            viewTypeCounter += 1
            (viewTypeCounter - 1).also { viewType ->
                // The new view type is also recorded under the adapter's own class.
                viewTypes[ItemAdapter::class.java] = viewType
                rowsByViewType[viewType] = row
            }
        }
    }

    class ItemDiffCallback : DiffUtil.ItemCallback<ListItem>() {
        /**
         * Compares two items based on their keys
         */
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem.getKey() == newItem.getKey()

        /**
         * Checks if the content of an entire row has changed or not.
         */
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem == newItem
    }
}
