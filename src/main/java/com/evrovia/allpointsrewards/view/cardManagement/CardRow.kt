/*
 * Shows one card as a list row: the holder looks up its views once, and each bind loads the card
 * image, sets the title and derives a CardStatus that decides the status text, the tinted icon and
 * whether tapping opens the card detail screen. When no status can be derived, the status views
 * and click handler are cleared, so a recycled holder keeps nothing from the row it showed before.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.ensureHttps
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.ontherun.R

internal data class CardRow(
    val activity: FragmentActivity,
    val cardData: CardData
) : ListItem() {

    /**
     * As a data class, the hash covers both the activity and the card data, so rows with equal
     * values get the same key.
     */
    override fun getKey() = hashCode()

    override fun getLayoutResId() =
        R.layout.card_management_list_item

    override fun createViewHolder(view: View) = CardViewHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        with(holder as CardViewHolder) {

            // Glide is only called when the URL is non-null and non-blank.
            cardData.mediaUrl
                ?.takeIf(String::isNotBlank)
                ?.let { GlideHelper.with(activity).load(nullIfBlank(ensureHttps(it))).into(cardImage) }

            cardTitle.text = cardData.description;

            CardStatus.fromCardData(cardData)?.let { cardStatus ->
                val appContext = AllPointRewardsApplication.instance
                // The color is resolved once, so the label text and the icon tint always match.
                val resolvedColor = ContextCompat.getColor(appContext, cardStatus.colorRes)
                linkedText.setTextColor(resolvedColor)
                linkedText.text = appContext.getString(cardStatus.titleRes)
                ContextCompat.getDrawable(appContext, cardStatus.iconRes)
                    ?.let(DrawableCompat::wrap)
                    ?.also { DrawableCompat.setTint(it.mutate(), resolvedColor) }
                    ?.let(statusIcon::setImageDrawable)

                rootView.setOnClickListener {
                    RewardCardDetailActivity.createIntentForCard(cardData).let(it.context::startActivity)
                }
            } ?: run {
                linkedText.text = null
                statusIcon.setImageDrawable(null)
                rootView.setOnClickListener(null)
            }

        }
    }

    class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView = view
        val cardImage = view.findViewById<ImageView>(R.id.cardImage)
        val cardTitle = view.findViewById<TextView>(R.id.cardTitle)
        val linkedText = view.findViewById<TextView>(R.id.linkedText)
        val statusIcon = view.findViewById<ImageView>(R.id.statusIcon)
    }

}
