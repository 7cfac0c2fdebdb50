/*
 * Shows one deal as a RecyclerView row: a swipeable gallery of images and video previews, the
 * name, feature text, quantity or end date, and a claim button whose look and action depend on the
 * kind of deal. bindViewHolder wraps the item view in a fresh DealViewHolder and calls bind. bind
 * fills the pager and then picks the sweepstakes, child game, unclaimable or claimable layout,
 * setting the toolbar title to match. A click either opens registration wrapping a web page for
 * sweepstakes, or asks for a location, checks claimability with the server and passes the result
 * to dealDetails.claimIt.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.common.generalErrorHandler
import app.share.AppException
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import app.callbacks.CallbackHost
import app.callbacks.askLocationRequiredMaybe
import app.either.Either
import app.option.Option
import app.option.toNullable
import com.evrovia.allpointsrewards.model.DealClaimability
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.catalogRewardDetail.pager.CirclePageIndicator
import com.evrovia.allpointsrewards.view.claimScreen.ClaimActivity
import com.evrovia.allpointsrewards.view.getActivity
import com.evrovia.allpointsrewards.view.deviceId
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.ontherun.R
import io.reactivex.android.schedulers.AndroidSchedulers

class DealDetailsRow(val toolbarMixin: ToolbarHolder,val dealDetails: DealDetailsResponse) : ListItem() {
    /**
     * The key comes from hashCode, which combines the toolbar holder and deal details, so two rows
     * built from equal pairs share a key.
     */
    override fun getKey(): Int = hashCode()

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = DealViewHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as DealViewHolder
        // The holder's item view is wrapped in a new DealViewHolder, so the findViewById lookups
        // in its constructor run again on every bind.
        DealViewHolder(viewHolder.itemView).bind()
    }
    override fun getLayoutResId() = R.layout.deal_details_list_item

  /**
   * Inner so it can read the enclosing row's toolbarMixin and dealDetails.
   */
  inner class DealViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val rootView: View = view

        private val claimButton: Button = rootView.findViewById(R.id.btnClaimIt)
        private val valueDescriptionText: TextView = rootView.findViewById(R.id.txtDealValueDescrption)
        private val nameText: TextView = rootView.findViewById(R.id.txtDealName)
        private val quantityText: TextView = rootView.findViewById(R.id.quantityValueTV)
        private val noCouponText: TextView = rootView.findViewById(R.id.noCouponTV)
        private val endingDateText: TextView = rootView.findViewById(R.id.endingDate)
        private val quantityContainer: LinearLayout = rootView.findViewById(R.id.quantityContainer)
        private val viewPager: ViewPager = rootView.findViewById(R.id.view_pager)
        private val pageIndicator:CirclePageIndicator = rootView.findViewById(R.id.circle_page_indicator)

        /**
         * Enabled, visible claim button with the end date and no-coupon text hidden, and the
         * toolbar titled as a coupon.
         */
        private fun showCouponState() {
            claimButton.isEnabled = true
            noCouponText.visibility = View.GONE
            claimButton.visibility = View.VISIBLE
            // From API 23 setTextAppearance takes only the style; older versions need the overload
            // with a Context, here the application instance.
            if (android.os.Build.VERSION.SDK_INT>=23){

                claimButton.setTextAppearance(R.style.deal_detail_claimIt_Button)
            }else {
                claimButton.setTextAppearance(AllPointRewardsApplication.instance, R.style.deal_detail_claimIt_Button)
            }
            endingDateText.visibility = View.GONE
            toolbarMixin!!.toolbar.setTitle(AllPointRewardsApplication.instance.getString(R.string.coupon))
        }

        /**
         * The flag picks the special-promotion title and text or the store-special title with the
         * no-coupon text; either way quantity, end date and the claim button are hidden, leaving
         * only the message.
         */
        private fun showSpecialPromotion(isSpecialPromotion: Boolean) {

            toolbarMixin!!.toolbar.setTitle(AllPointRewardsApplication.instance.getString(if(isSpecialPromotion) R.string.special_promotion else R.string.store_special))
            noCouponText.visibility = View.VISIBLE
            noCouponText.setText(if(isSpecialPromotion) R.string.special_text else R.string.no_coupon_text)
            quantityContainer.visibility = View.GONE;endingDateText.visibility = View.GONE;claimButton.visibility = View.GONE
        }

        fun bind() {

          // Keeps DealImages entries that have a Url as Left and DealVideos entries that have a
          // VideoUniqueId as Right, matching the type case-insensitively; null entries and other
          // types drop out. Contents [image with url, video with id, banner] give [Left(url),
          // Right(id)]; null DealContents gives an empty list.
          val  mediaItems = dealDetails?.DealContents?.mapNotNull {
                when ( it?.ContentType?.equals("DealImages",true) == true) {
                    true -> it?.Url?.let { url -> Either.left(url) }
                    else -> when (it?.ContentType?.equals("DealVideos",true) == true && it != null) {true->it?.VideoUniqueId?.let { videoId -> Either.right(videoId) }
                    else -> null
                }
                }
            }.orEmpty()

            // A new adapter is set on each bind and captures this bind's mediaItems, so the page
            // count and contents follow the current deal.
            viewPager.adapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return mediaItems.size
                }

                // Inflates the page, adds it to the container itself and returns the same view as
                // the page key, which isViewFromObject compares by identity.
                override fun instantiateItem(collection: ViewGroup, position: Int): Any {
                    val activity = itemView.context.getActivity()
                    val view = activity.layoutInflater.inflate(R.layout.fragment_reward_image, collection, false)
                    collection.addView(view)

                    fun updateImageUrl(imageUrl:String){
                        GlideHelper.with(toolbarMixin!!.activity)
                            .load(imageUrl.nullIfBlank())
                            .into(view.findViewById<ImageView>(R.id.reward_image))
                    }

                    // A video page shows the play button, which starts the player for this video
                    // id, and uses a preview image URL formatted from a string resource with the
                    // id.
                    fun updatePlayButtonStateAndCaptureClick(videoId: String){
                        val playButton = view.findViewById<View>(R.id.playButton)
                        playButton.visibility = View.VISIBLE
                        playButton.setOnClickListener{
                            val intent = PlayerViewDemoActivity.createIntent(videoId)
                            activity.startActivity(intent)
                        }
                        updateImageUrl(activity.getString(R.string.youtube_preview_image,videoId))
                    }

                     // Left holds an image URL and Right a video id; each value goes to the
                     // matching callback.
                     fun Either<String, String>.doEither(id:(videoId:String)->Unit,imageUrl:(imageUrl:String)->Unit)
                     = when(this) {
                                is Either.Left -> {
                                    imageUrl(value)
                                }
                                is Either.Right -> {
                                    id(value)
                                }
                            }
                    mediaItems[position].doEither(
                        id = { updatePlayButtonStateAndCaptureClick(it) },
                        imageUrl = { updateImageUrl(it) }
                    )
                    return view
                }

                override fun isViewFromObject(view: View, obj: Any): Boolean {
                    return view === obj
                }

                override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
                    // The page root from fragment_reward_image must be a RelativeLayout, otherwise
                    // this cast throws ClassCastException.
                    collection.removeView(view as RelativeLayout)
                }
            }

            // The indicator is attached only with two or more items; with zero or one it gets null
            // and shows no dots.
            pageIndicator.setViewPager(if (mediaItems.size > 1) viewPager else null)

            nameText.text = dealDetails.DisplayName;valueDescriptionText.text = dealDetails.FeatureBox
            // "-1" marks a deal without a quantity limit
            quantityText.text = if (dealDetails.Available != null && dealDetails?.Available != "-1") dealDetails?.Available else
                        AllPointRewardsApplication.instance.getString(R.string.unlimited)
            // VariableButtonText is also used as the message for a sweepstakes the user has
            // already opted into.
            claimButton.text = dealDetails.VariableButtonText

            // For sweepstakes the quantity is replaced by the end date; a user already opted in
            // sees the text instead of the button, anyone else gets an enabled button.
            if (dealDetails.isSweepstakesDeal()) {

                if (dealDetails?.IsOptedForSweeps == true) {
                    noCouponText.visibility = View.VISIBLE

                    val params = noCouponText.layoutParams as LinearLayout.LayoutParams
                    // Converts 8dp to pixels with the display density; at density 2.0 this gives
                    // 16 px.
                    params.topMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        AllPointRewardsApplication.instance.resources
                            .displayMetrics
                    ).toInt()
                    params.bottomMargin = 0

                    noCouponText.layoutParams = params
                    noCouponText.text = dealDetails.VariableButtonText
                    claimButton.visibility = View.GONE
                } else{
                    noCouponText.visibility = View.GONE
                    claimButton.isEnabled = true
                    claimButton.visibility = View.VISIBLE
                }
                endingDateText.text = dealDetails.EndDate;quantityContainer.visibility = View.GONE;endingDateText.visibility = View.VISIBLE
                toolbarMixin!!.toolbar.setTitle(AllPointRewardsApplication.instance.getString(R.string.sweepstakes))

            } else {
                // Order matters: a child game deal is decided by HasClaimButton whatever
                // IsClaimable says; only then does IsClaimable false get its own branch, and true
                // or null falls through to the coupon state.
                if (isChildGameDeal(itemView.context.getActivity())) {
                    if (dealDetails?.HasClaimButton == true)
                        showCouponState()
                    else
                        showSpecialPromotion(true)
                } else if (dealDetails?.IsClaimable == false) {

                    // A deal of a claimable type that is not claimable now shows a disabled button
                    // with the disabled style and background; other deals show the store-special
                    // message.
                    if (dealDetails.isClaimableDeal()) {
                        claimButton.isEnabled = false
                        if (android.os.Build.VERSION.SDK_INT>=23){
                            claimButton.setTextAppearance( R.style.placedetail_check_in_disable_style )
                        }else {
                            claimButton.setTextAppearance(itemView.context, R.style.placedetail_check_in_disable_style)
                        }
                        claimButton.setBackgroundResource(R.drawable.claim_disable_btn_selector)
                        claimButton.visibility = View.VISIBLE
                        noCouponText.visibility = View.GONE
                        toolbarMixin!!.toolbar.setTitle(AllPointRewardsApplication.instance.getString(R.string.coupon))
                    } else
                        showSpecialPromotion(false)
                } else {
                    showCouponState()
                }
            }
            // The listener reads isSweepstakesDeal at click time, so the sweepstakes check matches the
            // branch chosen above.
            claimButton.setOnClickListener { view ->
               val activity = view.context.getActivity()
                when (dealDetails.isSweepstakesDeal()) {
                    // Sweepstakes open registration with a follow-up web view on RedirectionUrl,
                    // or on an empty string when that is null.
                    true -> view.context.startActivity(RegisterActivity.withNextIntent(WebViewActivity.createUrlIntent(dealDetails?.RedirectionUrl.orEmpty(), "")))
                    else -> {
                        // The activity must implement CallbackHost or this cast throws. The
                        // claim only runs after a location is obtained and the server reports
                        // claimability; results are handled on the main thread.
                        (activity as CallbackHost).askLocationRequiredMaybe()
                                .flatMapObservable { location ->
                                    checkDealClaimability(
                                            dealDetails!!.DealId!!,
                                            dealDetails.Latitude,
                                            dealDetails.Longitude,
                                            AllPointRewardsApplication.instance.deviceId(),
                                            "DEAL",
                                            location
                                    ).toObservable()
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ claimability: DealClaimability ->
                                    dealDetails!!.claimIt(
                                        activity,
                                        ClaimActivity.buildDealIntent(dealDetails, getDealDisplayName(activity, dealDetails)),
                                        dealDetails.LoginRequired,
                                        claimability
                                    )
                                }, { error ->
                                    val errorOption = Option.of(error ?: AppException())
                                    // A null error is replaced by a new AppException, and the
                                    // error then goes to the activity's general handler.
                                    val handleError = activity.generalErrorHandler()
                                    errorOption.toNullable()?.let(handleError) ?: Option.none()
                                })
                    }
                }
            }
        }
    }

    /**
     * Compares the same two properties that hashCode combines, so equal rows always have equal
     * hash codes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DealDetailsRow) return false
        if (toolbarMixin != other.toolbarMixin) return false
        if (dealDetails != other.dealDetails) return false
        return true
    }

    override fun hashCode(): Int {
        // Combined as 31 times the toolbar hash plus the deal hash; hashes 1 and 2 give 33.
        var result = toolbarMixin.hashCode()
        result = 31 * result + dealDetails.hashCode()
        return result
    }

    override fun toString(): String {
        return "DealDetailsRow(toolbarMixin=$toolbarMixin, dealDetails=$dealDetails)"
    }


}
