/*
 * Shows a claimed deal or reward for redemption. It reads a ClaimData from its arguments, logs a
 * view_item analytics event, and fills the image, text, barcode list and HTML sections. It then
 * runs a countdown for the claim's time while the activity window is kept bright and awake. When
 * the countdown ends, an expired flag is set. The expired dialog is shown at once if the activity
 * is resumed, otherwise from the next onStart.
 */
package com.evrovia.allpointsrewards.view.claimScreen

import android.os.Bundle
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.ClaimData
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType
import com.evrovia.allpointsrewards.view.claimScreen.barcode.ClaimBarcodeAdapter
import com.evrovia.allpointsrewards.view.clearKeepOn
import com.evrovia.allpointsrewards.view.clearMaxBrightness
import com.evrovia.allpointsrewards.view.ensureHttps
import com.evrovia.allpointsrewards.view.localeDateTimeFormat
import com.evrovia.allpointsrewards.view.setKeepOn
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.parseUtcDate
import com.evrovia.allpointsrewards.view.setMaxBrightness
import com.evrovia.ontherun.R
import java.util.concurrent.TimeUnit

class ClaimFragment : Fragment() {

    /**
     * Null when the fragment was built without a "claimData" argument; every read below uses safe
     * calls, so the views then stay empty.
     */
    private var claimData: ClaimData? = null

    private lateinit var dealImageView: ImageView
    private lateinit var dealTitleView: TextView
    private lateinit var dealDescriptionView: TextView
    private lateinit var itemsRecyclerView: RecyclerView
    private lateinit var timerView: TextView
    private lateinit var cashierInstructionsView: TextView
    private lateinit var moreInfoView: TextView
    private lateinit var moreInfoHeaderView: TextView
    private lateinit var finePrintView: TextView
    private lateinit var finePrintHeaderView: TextView
    private lateinit var serverTimeView: TextView
    /**
     * Kept so onDestroyView can cancel it once the layout is gone.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set only by the timer's onFinish; expiredCallback does nothing until it is true, so onStart
     * calls before expiry have no effect.
     */
    private var timerExpired = false

    // Shows the "coupon expired" dialog once, then replaces itself with a no-op
    var expiredCallback: () -> Unit = {
        if (timerExpired) {
            activity?.let {
                val builder = AlertDialog.Builder(it)
                builder.setTitle(it.getString(R.string.coupon_expired))
                builder.setMessage(it.getString(R.string.expired_dialog_message))
                builder.setPositiveButton(
                    it.getString(R.string.ok),
                    ExpiredCouponAction.FinishActivityListener(it)
                )
                // With no cancel path, OK is the only way to close the dialog, and it finishes the
                // activity.
                builder.setCancelable(false)
                val dialog = builder.create()
                dialog.show()
            }
            // Swapping in NoOpAction stops later onStart calls from showing the dialog a second
            // time.
            expiredCallback = ExpiredCouponAction.NoOpAction
        }
    }

    override fun onDestroyView() {
        // Cancelling here ends the countdown with the view, so no tick or finish writes to the old
        // layout.
        countDownTimer?.cancel()
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Key written by newInstance.
        claimData = arguments?.getParcelable("claimData")
    }

    override fun onStart() {
        super.onStart()
        // Covers expiry while the fragment was stopped: onFinish skips the dialog when the
        // activity is not resumed, and this call shows it on return.
        expiredCallback()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_claim, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dealImageView = view.findViewById(R.id.dealImage)
        dealTitleView = view.findViewById(R.id.dealTitle)
        dealDescriptionView = view.findViewById(R.id.dealDescription)
        itemsRecyclerView = view.findViewById(R.id.recyclerView)
        timerView = view.findViewById(R.id.timer)
        cashierInstructionsView = view.findViewById(R.id.cashierInstructions)
        moreInfoView = view.findViewById(R.id.moreInfo)
        moreInfoHeaderView = view.findViewById(R.id.moreInfoHeader)
        finePrintView = view.findViewById(R.id.finePrint)
        finePrintHeaderView = view.findViewById(R.id.finePrintHeader)
        serverTimeView = view.findViewById(R.id.serverTime)

        // Log "view_item" Analytics Event
        val analytics = AllPointRewardsApplication
            .instance
            .firebaseAnalytics

        val params = Bundle()
        params.putString("item_id", arguments?.getString("claimId"))
        params.putString("item_name", claimData?.title)
        params.putString("item_description", claimData?.description)
        params.putString("claim_type", "instore_barcode")
        // catalog_id is added only when a catalogId argument was given.
        arguments?.let { bundle ->
            bundle.getString("catalogId")?.let {
                params.putString("catalog_id", it)
            }
        }
        // Maps the display claim type to an analytics category; unknown or missing types log an
        // empty string.
        val itemCategory = when (arguments?.getString("claimType")) {
            "Deal" -> "deal"
            "Reward" -> "reward"
            "Game Deal" -> "game_deal"
            "Catalog Reward" -> "catalog_reward"
            "Sweepstakes Deal" -> "sweepstakes_deal"
            else -> ""
        }
        params.putString("item_category", itemCategory)
        params.putString("content_type", "claim")
        analytics.logEvent("view_item", params)


        dealImageView.let {
            GlideHelper
                .with(this)
                .load(claimData?.image?.url?.let(::ensureHttps)?.nullIfBlank())
                .into(it)
        }

        dealTitleView.text = claimData?.title
        dealDescriptionView.text = claimData?.description

        itemsRecyclerView.stopScroll()
        // Only barcode items whose type label BarcodeType.fromLabel maps to a non-null value reach
        // the adapter; a null barcodeItems list passes null.
        itemsRecyclerView.setAdapter(
            ClaimBarcodeAdapter(
                requireContext(),
                claimData?.barcodeItems
                    ?.filter { BarcodeType.fromLabel(it?.type) != null }?.toTypedArray()
            )
        )
        // Claim time defaults to 5 minutes, plus one second, so 5 minutes gives 301000 ms. Because
        // formatTimer truncates to whole seconds, a first tick just under 301000 ms reads 05:00
        // rather than 04:59.
        val millisDuration =
            TimeUnit.MINUTES.toMillis(claimData?.claimTimeMinutes?.toLong() ?: 5) +
                    TimeUnit.SECONDS.toMillis(1)
        val window = requireActivity().window
        // Brightness and keep-screen-on are set for the countdown and cleared in onFinish.
        window.setMaxBrightness()
        window.setKeepOn()
        countDownTimer = object : CountDownTimer(millisDuration, 1000) {
            override fun onFinish() {
                timerExpired = true
                timerView.text = formatTimer(0)
                // Safe cast: under another host activity the dismiss and the resumed check are
                // skipped, so the expired dialog waits for onStart.
                val activity = activity as? ClaimActivity
                val activityWindow = requireActivity().window
                activityWindow.clearMaxBrightness()
                activityWindow.clearKeepOn()
                activity?.getDialog()?.dismiss()
                if (activity?.isActivityResumed() == true)
                    expiredCallback()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Ticks come about every 1000 ms; 61000 ms remaining shows 01:01.
                timerView.text = formatTimer(millisUntilFinished)
            }
        }.start()

        // A null header means blank instructions hide only the body view.
        HtmlSectionBinder.bindHtml(
            cashierInstructionsView,
            null,
            claimData?.cashierInstructions
        )

        HtmlSectionBinder.bindHtml(
            moreInfoView,
            moreInfoHeaderView,
            claimData?.details?.moreInfo
        )

        HtmlSectionBinder.bindHtml(
            finePrintView,
            finePrintHeaderView,
            claimData?.details?.finePrint
        )

        // A missing server time, an unparsable date or a failed format leaves the text null.
        // Otherwise the claimed_on string shows weekday, month, day and 12-hour time.
        serverTimeView.text = claimData?.serverTime?.let { serverTime ->
            parseUtcDate(serverTime)?.let { date ->
                requireContext().localeDateTimeFormat(
                    "EEEE, MMM d h:mm a",
                    date
                )?.let { serverTimeFormatted ->
                    getString(R.string.claimed_on, serverTimeFormatted)
                }
            }
        }
    }

    /**
     * Drops the sub-second remainder before formatting: 125500 ms becomes 125 s and "02:05", and 0
     * gives "00:00".
     */
    fun formatTimer(millis: Long): String {
        return DateUtils.formatElapsedTime(
            TimeUnit.MILLISECONDS.toSeconds(millis)
        )
    }

    companion object {

        fun newInstance(
            claimData: ClaimData,
            claimType: String?,
            claimId: String?,
            catalogId: String?
        ) = ClaimFragment()
            .apply {
                // These keys must match those read in onCreate and onViewCreated; claimType,
                // claimId and catalogId may be null.
                arguments = Bundle().apply {
                    putParcelable("claimData", claimData)
                    putString("claimType", claimType)
                    putString("claimId", claimId)
                    putString("catalogId", catalogId)
                }
            }
    }
}
