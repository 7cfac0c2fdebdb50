/*
 * Shows one deal card in a pager page and lets the user favorite it. The DealCard arrives through
 * the fragment arguments, is read in onCreate and fills the view in onViewCreated. A single tap on
 * the image only ever marks the deal as favorite and plays a large heart animation, while a tap on
 * the heart toggles the state. Both paths update a shared local copy of the deal, post the change
 * and redraw the icon.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.AspectRatioImageView
import com.evrovia.allpointsrewards.view.mobilePay.PostFavoriteForOfferIntentService
import com.evrovia.ontherun.R

class DealCardFragment : Fragment() {
    private var deal: DealCard? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null if the fragment was built without newInstance, and then onViewCreated leaves
        // the view unfilled.
        deal = arguments?.getParcelable("dealCard")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_deal_card_mobile_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deal?.let {
            // A local var captured by both listeners, so image taps and heart taps see each
            // other's changes; copy replaces this local value and leaves the DealCard argument as
            // it was.
            var currentDeal = it.deal
            val wrappedContext = activity ?: return

            view.findViewById<TextView>(R.id.title).text = it.title

            // Uses the first image URL, falling back to an empty string when the list is null or
            // empty.
            val imageUrlString = currentDeal.images?.let { images -> images.firstOrNull() }.orEmpty()
            GlideHelper.with(this).load(imageUrlString)
                .into(view.findViewById<AspectRatioImageView>(R.id.cardImage))

            // A null isFavorite is drawn the same as false.
            view.findViewById<ImageView>(R.id.heart).setImageDrawable(
                getFavoriteIcon(
                    wrappedContext,
                    currentDeal.isFavorite == true
                )
            )

            val gestureDetector = GestureDetectorCompat(wrappedContext,
                object : GestureDetector.SimpleOnGestureListener() {

                    // Returning true claims the down event, so the touch listener returns true and
                    // the image keeps getting the rest of the gesture needed to detect a tap.
                    override fun onDown(e: MotionEvent): Boolean {
                        return true
                    }

                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        // Only favorites, never unfavorites: a tap on an already favorited deal
                        // skips the post and the icon update but still plays the animation.
                        if (currentDeal.isFavorite != true) {
                            currentDeal = currentDeal.copy(isFavorite = true)
                            // No request is posted when the deal has no id.
                            currentDeal.id?.toInt()?.let {
                                postFavorite(
                                    wrappedContext, it,
                                    true
                                )
                            }
                            view.findViewById<ImageView>(R.id.heart).setImageDrawable(
                                getFavoriteIcon(
                                    wrappedContext,
                                    true
                                )
                            )
                        }
                        animateHeart(true)
                        return true
                    }
                })

            view.findViewById<AspectRatioImageView>(R.id.cardImage)
                .setOnTouchListener(GestureTouchListener(gestureDetector))
            view.findViewById<ImageView>(R.id.heart).setOnClickListener {
                // Flips the state with null counted as not favorite, so null or false become true
                // and true becomes false.
                val favorite = currentDeal.isFavorite != true
                currentDeal = currentDeal.copy(isFavorite = favorite)
                currentDeal.id?.toInt()?.let { id ->
                    postFavorite(
                        wrappedContext, id, favorite
                    )
                }
                view.findViewById<ImageView>(R.id.heart).setImageDrawable(
                    getFavoriteIcon(
                        wrappedContext,
                        favorite
                    )
                )
                // Plays only the small heart pulse, unlike the image tap.
                animateHeart(false)
            }
        }
    }

    /**
     * With bigHeart true, the large overlay is made visible, scaled by big_heart_tap and hidden
     * again when that animation ends; the small heart_tap pulse runs in every case.
     */
    private fun animateHeart(bigHeart: Boolean) {
        if (bigHeart) {
            val scaleAnimation = AnimationUtils.loadAnimation(requireActivity(), R.anim.big_heart_tap)
            scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    requireView().findViewById<ImageView>(R.id.bigHeart).visibility = View.INVISIBLE
                }

                override fun onAnimationStart(animation: Animation?) {
                }

            })
            requireView().findViewById<ImageView>(R.id.bigHeart).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.bigHeart).startAnimation(scaleAnimation)
        }
        (AnimationUtils.loadAnimation(
            requireActivity(),
            R.anim.heart_tap
        )).also { requireView().findViewById<ImageView>(R.id.heart).startAnimation(it) }
    }

    /**
     * Converts the id back to a string for PostFavoriteForOfferIntentService.enqueueSetFavorite.
     */
    private fun postFavorite(context: Context, realId: Int, isFavorite: Boolean) {
        PostFavoriteForOfferIntentService.enqueueSetFavorite(context, realId.toString(), isFavorite)
    }

    /**
     * Picks the filled icon tinted red for a favorite and the outline icon tinted gray otherwise;
     * returns null if the drawable cannot be loaded.
     */
    private fun getFavoriteIcon(activity: Activity, isFavorite: Boolean): Drawable? {
        // Tint a mutable wrapped copy so the shared drawable stays untouched
        return (ContextCompat.getDrawable(
                activity,
                if (isFavorite) R.drawable.ic_favorite else R.drawable.ic_favorite_outline
            ))
                ?.run { DrawableCompat.wrap(this) }
                ?.also {
                DrawableCompat.setTint(
                    it.mutate(),
                    ContextCompat.getColor(
                        activity,
                        if (isFavorite) R.color.red_500 else R.color.gray_500
                    )
                )
            }
    }

    companion object {
        /**
         * Stores the DealCard under the same argument key that onCreate reads back.
         */
        fun newInstance(deal: DealCard): DealCardFragment {
            val bundle = Bundle().apply {
                putParcelable("dealCard", deal)
            }

            return DealCardFragment().apply {
                arguments = bundle
            }
        }
    }
}
