/*
 * Shows a shake-to-play deal screen and turns a shake into a game selection. onCreateView picks
 * the deal image matching the screen density and loads it through Glide into ShakeImageTarget,
 * which tints the background from the image's colours. If there is no image, or loading fails, a
 * text fallback is shown instead. A strong enough accelerometer reading, or the shake menu item,
 * plays the shake animation and starts a 1.5 second timer. When it fires, the host activity, if it
 * implements GameSelectionListener, receives "Shake". The timer field is shared state: non-null
 * means a countdown is pending.
 */
package com.evrovia.allpointsrewards.view.parentDeal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.palette.graphics.Palette
import com.bumptech.glide.request.target.ImageViewTarget
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.view.screenDensity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.ontherun.R
import java.util.Timer
import java.util.TimerTask
import kotlin.math.sqrt

class ShakeScreenFragment : Fragment(), SensorEventListener {

    /**
     * Receives the decoded bitmap. It holds the fragment to reach its progress bar and image view,
     * and retView, the inflated root, for the fallback.
     */
    class ShakeImageTarget(view: ImageView?,
                           private val fragment: ShakeScreenFragment,
                           private val retView: View) : ImageViewTarget<Bitmap>(view) {

        override fun setResource(resource: Bitmap?) {
            fragment.progressBar?.visibility = View.GONE
            resource?.run {
                fragment.shakeImage?.setImageBitmap(this)
                //Apply the colour palette from the bitmap to the background of the image
                Palette.from(this).generate {
                    val bgColor = it?.dominantSwatch?.rgb ?: Color.argb(255, 0, 0, 0)
                    view?.setBackgroundColor(bgColor)
                }
            }
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            fragment.showFallbackView(retView)
        }
    }

    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    private var shakeAnimation: Animation? = null
    /**
     * Non-null only while a countdown is pending. onSensorChanged ignores readings until the task
     * clears it or onPause cancels it.
     */
    var timer: Timer? = null
    var shakeImage: ImageView? = null
    var progressBar: ProgressBar? = null
    private var featureBox: String? = null
    private var dealName: String? = null
    private var dealId: String? = null
    /**
     * Sent both in the analytics events and to onGameSelected.
     */
    val gameType = "Shake"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sensorManager = requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Null on devices without an accelerometer. onStart then registers nothing, and only the
        // menu item can start the game.
        sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake_deal)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val retView = inflater.inflate(R.layout.fragment_shake_screen, container, false)
        progressBar = retView.findViewById(R.id.progressBar)
        setHasOptionsMenu(true)


        // Matches URLs ending in the lowercased density string followed by .png, .jpg or .jpeg.
        // For a density string d, ".../deal_d.jpeg" matches but ".../deal_d.gif" does not.
        val currentImgRx = """.*${context?.screenDensity()?.toLowerCase()}\.(png|jpe?g)$""".toRegex()
        shakeImage = retView.findViewById(R.id.shakeDealImage)
        arguments?.getParcelable<DealDetailsResponse>("dealDetails")?.let {
            featureBox = it.FeatureBox
            dealName = it.DealName
            dealId = it.DealId
            // The first matching URL wins. If there are no contents or no match, the elvis shows
            // the fallback. Glide's into() returns the non-null target, so a started load never
            // triggers it.
            it.DealContents?.mapNotNull { c -> c?.Url }?.firstOrNull { url -> currentImgRx.containsMatchIn(url) }?.let { img ->
                    GlideHelper.with(this).asBitmap()
                        .load(img.nullIfBlank())
                        .into(ShakeImageTarget(shakeImage, this, retView))
            } ?: showFallbackView(retView)
        } ?: showFallbackView(retView)

        return retView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged each time the view is created, with null fields when no deal details were found.
        MixpanelEvent.GameOverlay.send(mapOf(
            "Game Type" to gameType,
            "Offer Title" to featureBox,
            "Offer Text" to dealName,
            "Offer ID" to dealId
        ))

        Bundle().apply {
            putString("item_id", dealId)
            putString("item_name", featureBox)
            putString("item_description", dealName)
            putString("item_category", "game_deal")
            putString("content_type", "shake")
            AllPointRewardsApplication.instance.firebaseAnalytics.logEvent("view_item", this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_shake_deal, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Goes straight to the timer, skipping the sensor's pending check. A second tap cancels
        // the running countdown and restarts the 1.5 seconds.
        if(item.itemId == R.id.action_shake) {
            startShakeTimer()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Registered while the fragment is started and removed in onStop, so readings arrive only
        // in between.
        sensor?.let {
            sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onStop() {
        sensorManager?.unregisterListener(this)
        super.onStop()
    }

    override fun onPause() {
        // Dropping a pending countdown here stops a selection from reaching an activity that is no
        // longer in front.
        timer?.cancel()
        timer = null
        super.onPause()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) { }

    override fun onSensorChanged(sensorEvent: SensorEvent) {
        if(shakeAnimation != null && timer == null) {
            // Computes the acceleration's size in g, about 1 at rest. A reading of (0, 9.81, 26.0)
            // gives components of roughly 0, 1.0 and 2.65 g, squares summing to about 8.03, and a
            // magnitude of 2.83, above 2.7, so the timer starts.
            sensorEvent.values.sumByDouble { (it.toDouble() / SensorManager.GRAVITY_EARTH).let { g -> g * g } }.let { sqrt(it) }.takeIf { it > 2.7 }?.run {
                startShakeTimer()
            }
        }
    }

    private fun startShakeTimer() {
        shakeImage?.startAnimation(shakeAnimation)
        timer?.cancel()
        timer = Timer()
        timer?.schedule( object : TimerTask() {
            override fun run() {
                timer = null
                // The task runs on the Timer's own thread, so the callback is moved to the UI
                // thread. If the fragment is detached, activity is null and nothing is delivered.
                activity?.runOnUiThread {
                    (activity as? GameSelectionListener)?.onGameSelected(
                        gameType
                    )
                }
            }
        },1500)
    }

    /**
     * Called for missing arguments, no matching image URL, or a failed load. view must be the root
     * inflated in onCreateView, because the views are looked up from it.
     */
    fun showFallbackView(view : View) {
        progressBar?.visibility = View.GONE
        view.findViewById<View>(R.id.shakeDealText)?.visibility = View.VISIBLE
        view.findViewById<View>(R.id.fragment)?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primary))
    }

}
