/*
 * Shows one dashboard billboard image and, when the billboard carries a deep link, turns the row
 * into a tap target that opens the matching screen. Binding loads the image, then either clears or
 * installs a click listener. The listener maps each DeepLink case to an Intent and starts it from
 * the hosting activity. A null intent means the tap starts nothing, as happens for Mobile ID with
 * a session or for an unlisted mobile pay version. Equality and hashing follow the billboard
 * value, while the key is its id alone.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.core.config.MobilePayVersion
import com.evrovia.allpointsrewards.core.config.mobilePayVersion
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.model.dashboard.Dashboard.DeepLink
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.cardManagement.CardManagementActivity
import com.evrovia.allpointsrewards.view.cardManagement.MobileIdActivity
import com.evrovia.allpointsrewards.view.cardManagement.RewardCardDetailActivity
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.showMobileIdFragment
import com.evrovia.allpointsrewards.view.catalogRewardDetail.RewardDetailActivity
import com.evrovia.allpointsrewards.view.checkInScreen.CheckInActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.evrovia.allpointsrewards.view.launcher.PlacesDetailScreen
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.MobilePaySelectionActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.MobilePayActivity
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.registrationScreen.ProfileActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.ontherun.R

class BillboardItem(
    private val billboard: Dashboard.Billboard
) : ListItem() {

    /**
     * Read once from the billboard and returned by getKey as the row key.
     */
    private val itemId = billboard.id

    override fun getKey(): String = itemId

    override fun getLayoutResId(): Int = R.layout.billboard_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return BillboardViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as BillboardViewHolder
        holder.imageView.setHorizontalBias(billboard.image.width, billboard.image.height)
        // The image is sized to the billboard's declared width and height and center-cropped;
        // unlike the banner row, no load priority is set.
        GlideHelper.with(AllPointRewardsApplication.getInstance())
            .load(billboard.image.url.nullIfBlank())
            .override(billboard.image.width, billboard.image.height)
            .centerCrop()
            .into(holder.imageView)
        // Holders are recycled, so the no-link branch must reset clickability and drop any
        // listener that a previous billboard installed on this view.
        if (billboard.deepLink is DeepLink.None) {
            holder.itemView.run {
                isClickable = false
                isFocusable = false
                setOnClickListener(null)
            }
        } else {
            holder.itemView.isClickable = true
            holder.itemView.isFocusable = true
            // The row's context must be an AppCompatActivity; any other context makes this cast
            // throw when the row is tapped.
            holder.itemView.setOnClickListener { view ->
                val activity = view.context as AppCompatActivity
                val intent: Intent? = when (billboard.deepLink) {
                    is DeepLink.None -> {
                        null
                    }
                    is DeepLink.Deal -> {
                        DealDetailScreen.getIntent(billboard.deepLink.id)
                    }
                    is DeepLink.Reward -> {
                        // Only the reward id is supplied; the remaining six arguments are passed
                        // as null.
                        MyRewardsDetailsScreen.createIntent(billboard.deepLink.id, null, null, null, null, null, null)
                    }
                    is DeepLink.CatalogReward -> {
                        RewardDetailActivity.createIntent(billboard.deepLink.id)
                    }
                    is DeepLink.Place -> {
                        PlacesDetailScreen.createIntent(billboard.deepLink.id)
                    }
                    is DeepLink.Web -> {
                        WebViewActivity.createUrlIntent(billboard.deepLink.url)
                    }
                    DeepLink.Profile -> {
                        ProfileActivity.createEditIntent()
                    }
                    DeepLink.MobilePay -> {
                        // The configured mobile pay version picks the screen; any version other
                        // than V1 or V2 yields null, so the tap does nothing.
                        when (mobilePayVersion) {
                            MobilePayVersion.V1 -> MobilePaySelectionActivity.createIntent()
                            MobilePayVersion.V2 -> MobilePayActivity.welcomeIntent()
                            else -> null
                        }
                    }
                    DeepLink.CheckIn -> {
                        CheckInActivity.createIntent()
                    }
                    DeepLink.MobileID -> {
                        // With a session, the Mobile ID fragment is shown in the drawer_layout
                        // container and null is returned so no activity starts; without one, a
                        // registration intent is built around the Mobile ID activity intent.
                        if (AppPreferences.hasSession) {
                            showMobileIdFragment(activity, R.id.drawer_layout)
                            null
                        } else {
                            RegisterActivity.withNextIntent(MobileIdActivity.wrapIntent(null))
                        }
                    }
                    is DeepLink.Card -> {
                        // Maps the card type to the string label that createIntentForCardType
                        // takes; for example, RewardsTag becomes rewards_tag.
                        val cardType = when (billboard.deepLink.cardType) {
                            DeepLink.CardType.ZiplinePaymentCard -> "zipline_payment_card"
                            DeepLink.CardType.RewardsCard -> "rewards_card"
                            DeepLink.CardType.RewardsTag -> "rewards_tag"
                        }
                        RewardCardDetailActivity.createIntentForCardType(cardType, null)
                    }
                    DeepLink.CardsList -> {
                        CardManagementActivity.createIntent()
                    }
                }
                // Only a non-null intent is launched, from the same activity used for the Mobile
                // ID fragment.
                if (intent != null) {
                    activity.startActivity(intent)
                }
            }
        }
    }

    class BillboardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView = view.findViewById<ImageView>(R.id.billboard_image_view)!!
    }

    //region equals, hashCode, toString
    override fun equals(other: Any?): Boolean {
        // Billboards are compared by value, matching hashCode, so items built from equal
        // billboards are equal and hash alike.
        if (this === other) return true
        if (other !is BillboardItem) return false
        if (billboard != other.billboard) return false
        return true
    }

    override fun hashCode(): Int {
        return billboard.hashCode()
    }

    override fun toString(): String {
        return "BillboardItem(billboard=$billboard)"
    }
    //endregion
}
