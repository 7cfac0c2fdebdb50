/*
 * A RecyclerView list item for one reward. It shows an image/video pager with a page indicator,
 * the offer and title text, and then one of three layouts chosen by InfoId: a claim button for "1"
 * and "2", a progress bar for "3", or a status line for anything else. bindViewHolder gives the
 * holder this row's RewardDetails and then calls bind. Each branch shows or hides most of the
 * views the other branches use, so a reused holder does not keep the previous reward's layout. Two
 * rows are equal, and share a key, when their RewardDetails are equal.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.callbacks.CallbackHost
import app.callbacks.askLocationRequiredMaybe
import app.common.generalErrorHandler
import app.either.Either
import app.option.Option
import app.share.AppException
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.RewardContents
import com.evrovia.allpointsrewards.model.RewardDetails
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.applyAnnotations
import com.evrovia.allpointsrewards.view.catalogRewardDetail.pager.CirclePageIndicator
import com.evrovia.allpointsrewards.view.claimScreen.ClaimActivity
import com.evrovia.allpointsrewards.view.ensureHttps
import com.evrovia.allpointsrewards.view.getAppCompatActivity
import com.evrovia.allpointsrewards.view.deviceId
import com.evrovia.ontherun.R

class RewardDetailsRow(val rewardDetails: RewardDetails) : ListItem() {
    inner class RewardDetailsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This starts as the details of the row that created the holder. bindViewHolder overwrites
         * it because a recycled holder can be bound to a different row.
         */
        var rewardDetails: RewardDetails = this@RewardDetailsRow.rewardDetails
        private val rootView = view
        private val viewPager: ViewPager = itemView.findViewById(R.id.view_pager)
        private val circlePageIndicator: CirclePageIndicator = itemView.findViewById(R.id.circle_page_indicator)
        private val rewardOfferText: TextView = itemView.findViewById(R.id.rewardOffer)
        private val rewardNameText: TextView = itemView.findViewById(R.id.rewardName)

        private val rewardClaimText: TextView = itemView.findViewById(R.id.rewardClaimText)

        private val rewardOutOfMsgText: TextView = itemView.findViewById(R.id.rewardOutOfMsg)

        // progress state (infoId == "3")
        private val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        private val progressText: TextView = itemView.findViewById(R.id.progressText)

        private val claimButton: Button = itemView.findViewById(R.id.btnRewardsDetailClaimIt)
        /**
         * The button's inflated background is captured once here. The claimable branch can then
         * restore it after the disabled branch has replaced it with claim_disable_btn_selector.
         */
        private val defaultClaimBackground = claimButton.background
        private val loyaltyRewardText: TextView = itemView.findViewById(R.id.loyaltyRewardText)
        private val expiresLabel: TextView = itemView.findViewById(R.id.expires)
        private val expiresValueText: TextView = itemView.findViewById(R.id.expiresValue)
        private val earnedRewardIcon: TextView = itemView.findViewById(R.id.earnedRewardIcon)

        /**
         * with() makes the activity the receiver. The activity is then handed to the pager adapter
         * and to the claimable and progress branches.
         */
        fun bind() = with(itemView.context.getAppCompatActivity()) {
            // Image URLs and video ids for the pager, in content order; the reward image is used when there are no contents.
            val sources = rewardDetails.RewardContents
                ?.map<RewardContents?, Either<String, String>?> { contents ->
                    when {
                        // Content types are compared ignoring case. Entries of any other type, or
                        // with a missing Url or VideoUniqueId, map to null and are dropped by
                        // filterNotNull. For example, [image A, video V, text] becomes [Left(A),
                        // Right(V)].
                        contents?.ContentType?.equals("RewardImages", ignoreCase = true) == true ->
                            contents.Url?.let { Either.left(it) }
                        contents?.ContentType?.equals("RewardVideos", ignoreCase = true) == true ->
                            contents.VideoUniqueId?.let { Either.right(it) }
                        else -> null
                    }
                }
                ?.filterNotNull()
                ?.let { list ->
                    val imageUrl = rewardDetails.RewardImageURL
                    // The RewardImageURL fallback runs only when RewardContents exists but yields
                    // nothing usable. A null RewardContents skips this let and gives an empty
                    // pager.
                    if (list.isEmpty() && imageUrl != null) listOf<Either<String, String>>(Either.left(imageUrl)) else list
                }
                ?: emptyList()

            viewPager.adapter = ImagePagerAdapter(sources, this)
            // The pager is passed only when there are two or more sources; otherwise the indicator
            // gets null.
            circlePageIndicator.setViewPager(viewPager.takeIf { sources.size > 1 })

            rewardOfferText.textValue(rewardDetails.RewardOffer)
            rewardNameText.textValue(rewardDetails.RewardTitle)

            // The InfoId string alone selects the layout, so an unexpected or null id falls
            // through to bindDefault.
            when (rewardDetails.InfoId) {
                "1", "2" -> bindClaimable(this)
                "3" -> bindProgress(this)
                else -> bindDefault()
            }
        }

        /**
         * This needs both EarningCount and PointsRequired. With 3 earned of 10 required, the bar
         * gets max 10 and progress 3, and the text is built from progress_format with "3" and
         * "10". If either value is null, OutOfMessage is shown instead. The claim, loyalty, expiry
         * and icon views are always hidden here.
         */
        private fun bindProgress(activity: AppCompatActivity) {
            val earned = rewardDetails.EarningCount
            val required = rewardDetails.PointsRequired
            if (earned != null && required != null) {
                rewardOutOfMsgText.isVisible(false)
                progressText.isVisible(true)
                progressText.text = activity.getText(R.string.progress_format).applyAnnotations(
                    { _, _ -> }, earned.toString(), required.toString()
                )
                progressBar.isVisible(true)
                progressBar.max = required
                progressBar.progress = earned
            } else {
                progressText.isVisible(false)
                progressBar.isVisible(false)
                rewardOutOfMsgText.isVisible(true)
                rewardOutOfMsgText.textValue(rewardDetails.OutOfMessage)
            }
            rewardClaimText.textValue(rewardDetails.RewardStausMessage)
            claimButton.isVisible(false)
            loyaltyRewardText.isVisible(false)
            expiresLabel.isVisible(false)
            expiresValueText.isVisible(false)
            earnedRewardIcon.isVisible(false)
        }

        private fun bindClaimable(activity: AppCompatActivity) {
            progressBar.isVisible(false)
            progressText.isVisible(false)
            // Only an explicit false takes the unclaimable path. A null IsClaimable is treated as
            // claimable and gets an enabled button.
            if (rewardDetails.IsClaimable != null && !rewardDetails.IsClaimable!!) {
                if (rewardDetails.IsLoyaltyReward == true) {
                    claimButton.isVisible(false)
                    loyaltyRewardText.textValue(rewardDetails.RewardStausMessage)
                } else {
                    // A non-loyalty reward that cannot be claimed still shows the button. It is
                    // disabled, restyled, and uses the status message as its label.
                    claimButton.visibility = View.VISIBLE
                    claimButton.isEnabled = false
                    claimButton.setTextAppearance(activity, R.style.placedetail_check_in_disable_style)
                    claimButton.setBackgroundResource(R.drawable.claim_disable_btn_selector)
                    claimButton.setTextColor(ContextCompat.getColor(activity, R.color.checkin_btn_disable_text))
                    claimButton.textValue(rewardDetails.RewardStausMessage)
                    loyaltyRewardText.isVisible(false)
                }
            } else {
                loyaltyRewardText.isVisible(false)
                claimButton.visibility = View.VISIBLE
                // The default background and style are restored because an earlier bind of this
                // holder may have applied the disabled look.
                claimButton.background = defaultClaimBackground
                claimButton.setTextAppearance(activity, R.style.deal_detail_claimIt_Button)
                claimButton.isEnabled = true
                claimButton.textValue(rewardDetails.VariableButtonText)
                // The activity must implement CallbackHost or the cast throws on click. The flow
                // asks for a location if needed, checks claimability with RewardId (which must be
                // non-null), pairs the result with that location, and passes both to
                // ClaimActivity's reward intent and claimIt. A null throwable is replaced by
                // AppException before it reaches the activity's generalErrorHandler.
                claimButton.setOnClickListener {
                    (activity as CallbackHost).askLocationRequiredMaybe().flatMap { location ->
                        checkDealClaimability(
                            rewardDetails.RewardId!!,
                            rewardDetails.Latitude,
                            rewardDetails.Longitude,
                            activity.deviceId(),
                            "REWARD",
                            location
                        ).map { claimability ->
                            Pair(claimability, location)
                        }.toMaybe()
                    }.subscribe({ (claimability, location) ->
                        val intent = ClaimActivity.buildRewardIntent(rewardDetails, location)
                        rewardDetails.claimIt(activity, intent, true, claimability)
                    }) { throwable ->
                        Option.of(throwable ?: AppException())
                            .flatMap(activity.generalErrorHandler())
                    }
                }
            }
            // The loyalty text shows only for a loyalty reward that cannot be claimed.
            rewardClaimText.isVisible(false)
            rewardOutOfMsgText.isVisible(false)
            loyaltyRewardText.isVisible(rewardDetails.IsClaimable == false && rewardDetails.IsLoyaltyReward == true)
            expiresValueText.textValue(rewardDetails.RewardExpiryDate)
            // The expires label shows only when the expiry date is non-blank.
            expiresLabel.isVisible(!rewardDetails.RewardExpiryDate.isNullOrBlank())
            earnedRewardIcon.isVisible(true)
        }

        private fun bindDefault() {
            rewardClaimText.textValue(rewardDetails.RewardStausMessage)
            rewardOutOfMsgText.isVisible(false)
            progressBar.isVisible(false)
            progressText.isVisible(false)
            claimButton.isVisible(false)
            loyaltyRewardText.isVisible(false)
            expiresLabel.isVisible(false)
            expiresValueText.isVisible(false)
            earnedRewardIcon.isVisible(false)
        }
    }

    /**
     * The key is rewardDetails.hashCode() through the override below, so rows with equal details
     * get the same key.
     */
    override fun getKey(): Int = hashCode()

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return RewardDetailsViewHolder(view)
    }
    /**
     * The holder's details are replaced before bind, because the holder may have been created by
     * another row.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as RewardDetailsViewHolder).also { it.rewardDetails = rewardDetails }.bind()
    }

    override fun getLayoutResId(): Int = R.layout.reward_details_list_item

    /**
     * Equality depends only on rewardDetails. This matches hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RewardDetailsRow || rewardDetails != other.rewardDetails) return false

        return true
    }

    override fun hashCode(): Int = rewardDetails.hashCode()

    override fun toString(): String {
        return "RewardDetailsRow(rewardDetails=$rewardDetails)"
    }
}

/**
 * Builds one page per source. A Left value is loaded as an image URL. A Right value is a video id:
 * it shows the play button, which opens PlayerViewDemoActivity, and loads the
 * youtube_preview_image string formatted with that id.
 */
private class ImagePagerAdapter(
    private val items: List<Either<String, String>>, private val activity: AppCompatActivity
): PagerAdapter() {
    override fun getCount(): Int = items.size
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val view = activity.layoutInflater.inflate(
            R.layout.fragment_reward_image, collection, false
        )
        // The adapter must add the page to the container itself. The layout is inflated without
        // attaching, then added here.
        collection.addView(view)
        val item = items[position]
        val urlOrThumbnail = when (item) {
            is Either.Left -> item.value
            is Either.Right -> item.value.let { videoId ->
                view.findViewById<View>(R.id.playButton).apply {
                    visibility = View.VISIBLE
                    setOnClickListener { activity.startActivity(PlayerViewDemoActivity.createIntent(videoId)) }
                }
                activity.getString(R.string.youtube_preview_image, videoId)
            }
        }
        // Every URL goes through ensureHttps before Glide loads it into reward_image.
        GlideHelper.with(activity)
            .load(ensureHttps(urlOrThumbnail))
            .into(view.findViewById<ImageView>(R.id.reward_image))
        return view
    }
    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // The cast requires the root of fragment_reward_image to be a RelativeLayout; otherwise
        // removal throws.
        collection.removeView(view as RelativeLayout)
    }
    /**
     * instantiateItem returns the page view itself, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
