/*
 * Builds one dashboard row that holds a nested horizontal list of featured deals, or an error
 * message when the deals are unavailable. The constructor input is either an error string or a
 * non-empty list of deal entities. init turns it once into child list items, and bindViewHolder
 * later pushes those children into the nested RecyclerView's ItemAdapter. The nested list uses a
 * RecycledViewPool passed in from outside, so child views can be reused across carousels.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.either.Either
import app.nonempty.NonEmptyList
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.model.dashboard.FeaturedDealsEntity
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.ontherun.R

data class CarouselItem(
    private val carousel: Dashboard.Carousel,
    private val rewardStatusTotalState: Either<String, NonEmptyList<FeaturedDealsEntity>>,
    private val recycledViewPool: RecyclerView.RecycledViewPool
) : ListItem() {

    /**
     * Left keeps its error string unchanged. Right maps each entity to one
     * CarouselFeaturedDealsItem in order, so three deals give three child items.
     */
    private val itemsState: Either<String, List<CarouselFeaturedDealsItem>>
    init {
        itemsState = when(rewardStatusTotalState) {
            is Either.Left -> rewardStatusTotalState
            is Either.Right -> Either.right(
                rewardStatusTotalState.value.list.map {
                    CarouselFeaturedDealsItem(it)
                }
            )
        }
    }

    override fun getKey(): String = carousel.id

    override fun getLayoutResId(): Int = R.layout.carousel_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return CarouselViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as CarouselViewHolder
        // The adapter and shared pool are attached only the first time a holder is bound. A
        // recycled holder keeps its adapter, which the cast below relies on.
        if (holder.recyclerView.adapter == null) {
            holder.recyclerView.adapter = ItemAdapter()
            holder.recyclerView.setRecycledViewPool(recycledViewPool)
        }
        val adapter = holder.recyclerView.adapter as ItemAdapter

        // Only one of the list and the error text is filled. An error empties the list and shows
        // its message, and a success shows the items and clears the message.
        when (val rewardPointsState = itemsState) {
            is Either.Left -> {
                adapter.submitItems(listOf())
                holder.errorTextView.text = rewardPointsState.value
            }
            is Either.Right -> {
                adapter.submitItems(rewardPointsState.value)
                holder.errorTextView.text = null
            }
        }
    }

    // The shared view pool is not part of equality.
    override fun equals(other: Any?): Boolean {
        return other is CarouselItem &&
                carousel == other.carousel &&
                rewardStatusTotalState == other.rewardStatusTotalState
    }

    override fun hashCode(): Int {
        return (((carousel.hashCode() * 31 + rewardStatusTotalState.hashCode()) * 31 +
                recycledViewPool.hashCode()) * 31 + itemsState.hashCode()) * 31 + getKey().hashCode()
    }

    class CarouselViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView: RecyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
        val errorTextView: TextView = view.findViewById<TextView>(R.id.error_text_view)!!
    }
}
