/*
 * A single autocomplete suggestion row that shows an icon and a description. It reports taps
 * through an Rx stream instead of handling them itself. Callers subscribe to clickEvents, and
 * bindViewHolder wires the row's container to push Unit into this row's subject.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.ontherun.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Data object for the autocomplete row */
data class AutocompleteRow(
    private val searchIcon: Drawable,
    private val description: String) : ListItem() {

    /**
     * Each row instance owns its own subject. Because it is declared outside the constructor, it
     * is left out of equals and hashCode. A PublishSubject doesn't replay, so subscribers only see
     * taps made after they subscribe.
     */
    private val clickSubject: PublishSubject<Unit> = PublishSubject.create()

    /** Emits click events of this row */
    val clickEvents: Observable<Unit> = clickSubject

    /**
     * Rows with an equal icon and description get equal keys, whatever their subscribers are.
     */
    override fun getKey() = hashCode()

    override fun getLayoutResId() = R.layout.places_search_list_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = AutocompleteViewHolder(view)

    class AutocompleteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: View = view.findViewById<View>(R.id.container)!!
        val searchIconView: ImageView = view.findViewById<ImageView>(R.id.search_icon)!!
        val descriptionView: TextView = view.findViewById<TextView>(R.id.description)!!
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) = with(holder as AutocompleteViewHolder) {
        // Rebinding replaces the listener, so taps on a recycled view go to the row that was bound
        // last.
        container.setOnClickListener { clickSubject.onNext(Unit) }
        searchIconView.setImageDrawable(searchIcon)
        descriptionView.text = description
    }
}
