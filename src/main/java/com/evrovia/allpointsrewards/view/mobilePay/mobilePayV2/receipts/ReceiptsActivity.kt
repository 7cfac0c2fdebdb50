/*
 * Shows a full-screen receipts list that is started for a result. The companion packs the
 * ReceiptItem list into an intent, starts the screen with no transition animation, and later maps
 * the returned result code back to a ReceiptsAction by ordinal. onCreate wires up the toolbar, the
 * logo, the status-bar padding, the app bar outline and a title fade. It then attaches the adapter
 * and a scroll listener that raises the app bar's elevation once the list leaves the top. The
 * result is preset to OnBackPressed before the user does anything.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.evrovia.allpointsrewards.core.config.mobilePayLogo
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.view.dpToPixels
import com.evrovia.allpointsrewards.view.getTintedDrawableOrNull
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptItem
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.fadeInAndSet
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.setBackground
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.ontherun.R

class ReceiptsActivity : BaseActivity(), SessionProvider {

    /**
     * Assigned in onCreate before onCreateToolbarMixin runs. Because it is lateinit, any earlier
     * access throws.
     */
    override lateinit var toolbarMixin: ToolbarHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipts_v2)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        GlideHelper.with(this)
            .load(nullIfBlank(mobilePayLogo))
            .into(findViewById<ImageView>(R.id.logo))

        setBackground(findViewById<FrameLayout>(R.id.root_layout))

        findViewById<Toolbar>(R.id.toolbar).apply {
            navigationIcon = getTintedDrawableOrNull(R.drawable.ic_arrow_back, R.color.white)
            setNavigationOnClickListener { onBackPressed() }
        }

        // Push the content below the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout)) { _, insets ->
            findViewById<CoordinatorLayout>(R.id.coordinator_layout)
                .setPadding(0, insets.systemWindowInsetTop, 0, 0)
            // The insets are returned rather than consumed, so child views still receive them.
            insets
        }

        // Widen the outline past the app bar's left and right edges
        findViewById<AppBarLayout>(R.id.appbar).outlineProvider = object : ViewOutlineProvider() {
            @SuppressLint("NewApi")
            override fun getOutline(view: View?, outline: Outline?) {
                if (view != null && outline != null) {
                    // The 16 is in raw pixels, not dp. A 360-pixel-wide bar gets an outline
                    // running from -16 to 376, so the shadow extends past both sides.
                    outline.setRect(-16, 0, view.width + 16, view.height)
                }
            }
        }

        // Fade in the toolbar title and fade out the logo
        findViewById<TextView>(R.id.toolbar_title).fadeInAndSet(R.string.receipts_title, R.integer.mobile_pay_short_animation)
        // Once the fade ends, the logo is set to GONE and no longer takes up space.
        findViewById<ImageView>(R.id.logo).fadeOutView()

        findViewById<RecyclerView>(R.id.receipts).setHasFixedSize(true)

        // getParcelableArrayListExtra returns null when the extra is absent, and that value is
        // passed to the adapter as it is.
        findViewById<RecyclerView>(R.id.receipts).adapter = ReceiptsAdapter(this, findViewById<RecyclerView>(R.id.receipts), intent.getParcelableArrayListExtra<ReceiptItem>(RECEIPTS_KEY))

        findViewById<RecyclerView>(R.id.receipts).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Remembers which elevation was last applied, so an animation starts only when the
            // top-of-list state flips, not on every scroll event. For example, the first downward
            // scroll from the top sees canScrollVertically(-1) true while isAtTop is true, so it
            // animates 0 to 4 and clears the flag. Later scrolls skip the animation until the list
            // returns to the top.
            private var isAtTop: Boolean = true
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                if (recyclerView.canScrollVertically(-1)) {
                    if (isAtTop) {
                        findViewById<AppBarLayout>(R.id.appbar).animateAppBarElevation(0f, 4f)
                        isAtTop = false
                    }
                } else {
                    if (!isAtTop) {
                        findViewById<AppBarLayout>(R.id.appbar).animateAppBarElevation(4f, 0f)
                        isAtTop = true
                    }
                }
            }
        })

        // The ordinal is what handleResult decodes, so reordering the ReceiptsAction constants
        // changes which action a caller receives.
        setResult(ReceiptsAction.OnBackPressed.ordinal)
    }

    /**
     * The animated value is in dp and is converted to pixels on every frame. The duration comes
     * from the same integer resource that the fade animations use.
     */
    private fun AppBarLayout.animateAppBarElevation(from: Float, to: Float) {
        ValueAnimator.ofFloat(from, to).apply {
            duration = context.resources.getInteger(R.integer.mobile_pay_short_animation).toLong()
            addUpdateListener {
                (it.animatedValue as? Float)?.let {
                    ViewCompat.setElevation(this@animateAppBarElevation, it.dpToPixels())
                }
            }
        }.start()
    }

    /**
     * An AlphaAnimation alone leaves the view visible again when it ends, so the end listener sets
     * GONE to keep the logo hidden.
     */
    private fun ImageView.fadeOutView() {
        AlphaAnimation(1f, 0f).apply {
            interpolator = AccelerateInterpolator()
            duration = context.resources.getInteger(R.integer.mobile_pay_short_animation).toLong()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    visibility = View.GONE
                }
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
            })
        }.also { animation -> startAnimation(animation) }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so that the fade-out resource replaces the default exit transition.
        overridePendingTransition(0, R.anim.pay_receipts_fade_out)
    }

    companion object {

        private const val RECEIPTS_KEY = "receipts"

        /**
         * Masking keeps the code between 0 and 65535. It is computed the same way in start and in
         * handleResult, so the two always match.
         */
        private fun requestCode(): Int = ReceiptsActivity::class.java.name.hashCode() and 0xffff

        /**
         * The application instance serves as the context, so an intent can be built without an
         * activity. The list is copied into an ArrayList because the extra requires that type.
         */
        fun createIntent(receipts: List<ReceiptItem>): Intent =
            Intent(AllPointRewardsApplication.instance, ReceiptsActivity::class.java)
                .putParcelableArrayListExtra(RECEIPTS_KEY, ArrayList(receipts))

        /**
         * Passing 0 for both animation resources starts the screen with no enter or exit
         * transition.
         */
        fun start(activity: Activity, receipts: List<ReceiptItem>) {
            activity.startActivityForResult(
                createIntent(receipts),
                requestCode(),
                ActivityOptionsCompat.makeCustomAnimation(
                    activity, 0, 0
                ).toBundle()
            )
        }

        /**
         * Returns null without calling resultHandler when the request code differs or resultCode
         * is not a valid ordinal. For example, RESULT_OK (-1) makes getOrNull(-1) return null. The
         * data intent is not read.
         */
        fun <A> handleResult(code: Int, resultCode: Int, data: Intent?, resultHandler: (ReceiptsAction) -> A): A? {
            var result: A? = null
            if (code == requestCode()) {
                val action = ReceiptsAction.values().getOrNull(resultCode)
                if (action != null) {
                    result = resultHandler(action)
                }
            }
            return result
        }
    }
}
