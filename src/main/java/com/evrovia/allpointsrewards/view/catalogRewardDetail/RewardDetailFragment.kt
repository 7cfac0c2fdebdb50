/*
 * Displays one catalog reward. It obtains a location, asks a retained fragment to fetch the
 * reward, and renders each result that fragment emits. Lifecycle hooks own three subscription
 * lifetimes: the share pipeline runs from onCreate to onDestroy, result rendering and
 * pull-to-refresh loads run from onViewCreated to onDestroyView, and the automatic load runs from
 * onStart to onStop. Results never return from the load call itself; they arrive through
 * observeResults on CatalogRewardRetainedFragment, which must already be registered under its
 * canonical class name. The view-reward button pushes a detail fragment under the back-stack name
 * "carousel", and each later load pops that entry again.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.transition.Fade
import android.transition.Slide
import android.transition.TransitionSet
import android.transition.Visibility
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.CallbackManager
import com.google.firebase.analytics.FirebaseAnalytics
import app.share.AppException
import app.share.dialog.ShareItDialog
import com.evrovia.allpointsrewards.core.config.isCompactSettingsEnabled
import app.callbacks.ActivityException
import app.callbacks.CallbackHost
import app.callbacks.askLocationRequiredMaybe
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import app.common.generalErrorHandler
import app.either.Either
import app.either.rightUnit
import app.option.Option
import com.evrovia.allpointsrewards.model.CatalogRewardsResponse
import com.evrovia.allpointsrewards.view.catalogRewardDetail.item.ListItemAdapter
import com.evrovia.allpointsrewards.view.catalogRewardDetail.pager.CatalogRewardPagerAdapter
import com.evrovia.allpointsrewards.view.catalogRewardDetail.pager.CirclePageIndicator
import com.evrovia.allpointsrewards.view.catalogRewardDetail.pager.RewardViewPager
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeImageTask
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType
import com.evrovia.allpointsrewards.view.ensureHttps
import com.evrovia.allpointsrewards.view.getParcelable
import com.evrovia.allpointsrewards.view.formatDateWithPattern
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.parseUtcDate
import com.evrovia.allpointsrewards.view.localeDateTimeFormat
import com.evrovia.ontherun.R

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class RewardDetailFragment : Fragment() {
    private lateinit var mainContent: ScrollView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var rewardViewPager: RewardViewPager
    private lateinit var circlePageIndicator: CirclePageIndicator
    private lateinit var rewardsTitle: TextView
    private lateinit var description: TextView
    private lateinit var viewRewardButton: Button
    private lateinit var pointsAccruedMessage: TextView
    private lateinit var expiration: TextView
    private lateinit var divider: View
    private lateinit var scan: TextView
    private lateinit var barcodeLayout: LinearLayout
    private lateinit var barcode: ImageView
    private lateinit var barcodeNumber: TextView
    private lateinit var fakeBarcodeLayout: RelativeLayout
    private lateinit var fakeBarcodeImage: ImageView
    private lateinit var noBarcodeMessage: TextView

    /**
     * Emits one Unit per tap on the share menu item; the subscription made in onCreate turns each
     * tap into a share dialog.
     */
    private lateinit var shareButtonPublishSubject: PublishSubject<Unit>
    /**
     * Set in onCreate and disposed in onDestroy, so the share pipeline outlives view recreation.
     */
    private lateinit var onCreateDisposable: Disposable
    /**
     * Created fresh in every onViewCreated, because a disposed CompositeDisposable immediately
     * disposes anything later added to it.
     */
    private lateinit var onViewCreatedCompositeDisposable: CompositeDisposable
    /**
     * Reassigned on every onStart, so onStop cancels only the load started by the matching
     * onStart.
     */
    private lateinit var onStartDisposable: Disposable

    /**
     * Found by tag in onCreate; the cast throws if no fragment with that tag is present, so the
     * activity must add it first.
     */
    private lateinit var catalogRewardRetainedFragment: CatalogRewardRetainedFragment

    /**
     * One manager per fragment instance, handed to every ShareItDialog this fragment opens.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    // Shows a faint placeholder barcode instead of the real one.
    private fun showFakeBarcode() {
        // Draws the placeholder asynchronously with a fixed value and no failure callback, so a
        // failure here goes unreported.
        BarcodeImageTask(
            fakeBarcodeImage, Color.parseColor("#0D000000"), BarcodeType.EAN13, "0000000000000", onFailure = null
        ).execute()
        // Callers set noBarcodeMessage before calling, because that text stays visible next to the
        // placeholder.
        barcodeLayout.visibility = View.GONE
        fakeBarcodeLayout.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the share pipeline that onCreate started.
        onCreateDisposable.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops result rendering and any pending refresh loads, so no callback writes to views
        // that no longer exist.
        onViewCreatedCompositeDisposable.dispose()
    }

    override fun onStart() {
        super.onStart()
        // Every start triggers a fresh fetch, so returning to this screen reloads the reward.
        onStartDisposable = loadCatalogReward()
    }

    override fun onStop() {
        super.onStop()
        // Cancels the location wait or fetch request if it has not finished yet.
        onStartDisposable.dispose()
    }

    /**
     * Starts one load and returns its Disposable, so the caller decides its lifetime:
     * onStart/onStop or the refresh composite. It first pops the "carousel" entry pushed by the
     * view-reward button, then resolves a location and asks the retained fragment to fetch.
     * Success and failure of the fetch itself reach this screen through observeResults.
     */
    fun loadCatalogReward(): Disposable {
        run {
            // popBackStack throws IllegalStateException once the activity's state has been saved;
            // the error is only logged so the load still goes ahead.
            try {
                // Leave the reward carousel if it is still on the back stack.
                requireActivity().supportFragmentManager.popBackStack(
                    "carousel",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            } catch (exception: IllegalStateException) {
                logError(exception)
            }
        }
        // The intent's "location" extra is used directly when present. Otherwise the host
        // activity, which must implement CallbackHost or the cast throws, is asked for one. An
        // empty answer fails in toSingle, and any failure on that path becomes ActivityException.
        // The "rewardId" extra is required on success, because the !! throws without it.
        return (requireActivity().intent.getParcelable<Location>("location")
            ?.let { Single.just(it) }
            ?: (requireActivity() as CallbackHost).askLocationRequiredMaybe()
                .toSingle()
                .onErrorResumeNext(Single.error(ActivityException())))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ location ->
                catalogRewardRetainedFragment.requestRewards(
                    requireActivity().intent.getString("rewardId")!!,
                    location
                )
            }, { error ->
                val errorOption = Option.some(error ?: AppException()).orNull()
                    ?.let { exception ->
                        if (exception is ActivityException) {
                            // A detached fragment has no context, so no dialog is shown. Otherwise
                            // dismissing the dialog finishes the activity.
                            context?.let {
                                AlertDialog.Builder(it)
                                    .setMessage(R.string.unable_to_get_your_location)
                                    .setPositiveButton(R.string.ok, null)
                                    .setOnDismissListener { requireActivity().finish() }
                                    .show()
                            }
                            // Returning empty keeps the general error handler from showing a
                            // second dialog for the same failure.
                            Option.empty<Throwable>()
                        } else {
                            // Every other error, including one thrown inside the success callback,
                            // goes to the general handler.
                            Option.some(exception)
                        }
                    }
                    ?: Option.none()
                // The general handler's dialog also finishes the activity when dismissed.
                val errorHandler = requireActivity().generalErrorHandler(
                    onDismiss = { requireActivity().finish() }
                )
                // The handler runs only when an error is left over after the location case; its
                // return value is discarded.
                errorOption.orNull()?.let(errorHandler) ?: Option.none()
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shareButtonPublishSubject = PublishSubject.create<Unit>()
        // The retained fragment survives activity recreation, which is why results are read from
        // it rather than stored here.
        catalogRewardRetainedFragment = (requireActivity() as AppCompatActivity).supportFragmentManager
            .findFragmentByTag(CatalogRewardRetainedFragment::class.java.canonicalName) as CatalogRewardRetainedFragment
        // Each tap takes exactly one result and then unsubscribes, so a tap opens at most one
        // dialog. Left results pass through without any feedback, so tapping share after a failed
        // load does nothing visible.
        onCreateDisposable = shareButtonPublishSubject
            .flatMap { catalogRewardRetainedFragment.observeResults().take(1) }
            .subscribe { either ->
                when (either) {
                    is Either.Left -> either
                    is Either.Right -> {
                        // The second element of the result pair holds the reward; the first is not
                        // used here.
                        val reward = either.value.second
                        // The share analytics event is logged only when the intent carries
                        // "rewardId", but the dialog opens either way.
                        requireActivity().intent?.getString("rewardId")
                            ?.let { rewardId ->
                                AllPointRewardsApplication.instance.firebaseAnalytics.apply {
                                    val bundle = Bundle()
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, rewardId)
                                    bundle.putString(
                                        FirebaseAnalytics.Param.CONTENT_TYPE,
                                        "catalog_reward"
                                    )
                                    logEvent(
                                        FirebaseAnalytics.Event.SHARE,
                                        bundle
                                    )
                                }
                            }
                        // The shared image is the first media entry whose type is "image", passed
                        // through ensureHttps; with no such entry the URL argument is null.
                        ShareItDialog(
                            requireActivity(),
                            ensureHttps(reward.media?.firstOrNull { media -> media?.type == "image" }?.url),
                            reward.description,
                            reward.title,
                            dealType = 2,
                            callbackManager = callbackManager
                        )
                            .show()
                        rightUnit
                    }
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_reward_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked and the share item never appears.
        setHasOptionsMenu(true)
        onViewCreatedCompositeDisposable = CompositeDisposable()
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!
            .apply {
                setColorSchemeResources(R.color.primary)
                // Refresh loads go into the view's composite, so they end with the view rather
                // than at onStop.
                setOnRefreshListener { onViewCreatedCompositeDisposable.add(loadCatalogReward()) }
                // The spinner shows from the start and is cleared by the first result, whether
                // success or failure.
                isRefreshing = true
            }
        mainContent = view.findViewById<ScrollView>(R.id.main_content)!!
        rewardViewPager = view.findViewById<RewardViewPager>(R.id.reward_view_pager)!!
        circlePageIndicator = view.findViewById<CirclePageIndicator>(R.id.circle_page_indicator)!!
        rewardsTitle = view.findViewById<TextView>(R.id.rewards_title)!!
        description = view.findViewById<TextView>(R.id.description)!!
        viewRewardButton = view.findViewById<Button>(R.id.view_reward_button)!!
        pointsAccruedMessage = view.findViewById<TextView>(R.id.points_accrued_message)!!
        expiration = view.findViewById<TextView>(R.id.expiration)!!
        divider = view.findViewById<View>(R.id.divider)!!
        scan = view.findViewById<TextView>(R.id.scan)!!
        barcodeLayout = view.findViewById<LinearLayout>(R.id.barcode_layout)!!
        barcode = view.findViewById<ImageView>(R.id.barcode)!!
        barcodeNumber = view.findViewById<TextView>(R.id.barcode_number)!!
        fakeBarcodeLayout = view.findViewById<RelativeLayout>(R.id.fake_barcode_layout)!!
        fakeBarcodeImage = view.findViewById<ImageView>(R.id.fake_barcode_image)!!
        noBarcodeMessage = view.findViewById<TextView>(R.id.no_barcode_message)!!
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))
        // Every result, from the automatic load or from a refresh, stops the spinner and
        // re-renders the whole screen.
        onViewCreatedCompositeDisposable.add(
            catalogRewardRetainedFragment.observeResults().subscribe { event ->
                swipeRefreshLayout.isRefreshing = false
                // Only a success reaches bindReward; a failure passes through to the error step
                // below.
                val result = when (event) {
                    is Either.Left -> event
                    is Either.Right -> {
                        bindReward(event.value.second)
                        rightUnit
                    }
                }
                when (result) {
                    is Either.Left -> {
                        // Errors go to the general handler, whose dismissal finishes the activity.
                        // The value is then mapped to rightUnit, and the subscription keeps
                        // listening.
                        val errorOption = Option.some(result.value)
                        val errorHandler = requireActivity().generalErrorHandler(
                            onDismiss = { requireActivity().finish() }
                        )
                        errorOption.orNull()?.let(errorHandler) ?: Option.none()
                        rightUnit
                    }
                    is Either.Right -> result
                }
            }
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu's share item must carry R.id.share for onOptionsItemSelected to react to it.
        inflater.inflate(R.menu.new_reward_detail_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.share -> {
                // Only signals the tap; the reward itself is read from the retained fragment by
                // the onCreate pipeline.
                shareButtonPublishSubject.onNext(Unit)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Logs view analytics and renders one reward into the views found in onViewCreated. It runs
     * again on each successful result, replacing the pager and list adapters and the button
     * listener each time.
     */
    private fun bindReward(reward: CatalogRewardsResponse) {
        // Expiration is sent as a yyyy-MM-dd string, and a missing expiration or missing points
        // value is sent as null.
        MixpanelEvent.OfferViewed.send(
            mapOf(
                "Offer Type" to "Catalog Reward",
                "Offer ID" to reward.id,
                "Offer Title" to reward.title,
                "Offer Text" to reward.description,
                "Points Accrued" to reward.pointsAccrued?.toInt(),
                "Status" to reward.status,
                "Expires" to reward.expiration?.let(::parseUtcDate)
                    ?.let { formatDateWithPattern("yyyy-MM-dd", it) }
            )
        )
        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(
            "view_item", Bundle().apply {
                putString("item_id", reward.id.toString())
                putString("item_name", reward.title)
                putString("item_description", reward.description)
                putString("item_category", "catalog_reward")
                putString("content_type", "offer")
                // Unlike the Mixpanel event above, missing points are logged here as the string
                // "0".
                putString("score", reward.pointsAccrued?.toString() ?: "0")
                putString("status", reward.status)
                putString("end_date", reward.expiration?.let(::parseUtcDate)?.let { formatDateWithPattern("yyyy-MM-dd", it) })
            }
        )
        // The pager is replaced only when media is non-null, and null entries are dropped first.
        reward.media?.filterNotNull()?.toTypedArray()?.also {
            rewardViewPager.adapter = CatalogRewardPagerAdapter(this, it)
            // The indicator is attached only for two or more images; a single image passes null,
            // so it shows no dots.
            circlePageIndicator.setViewPager(if (it.size > 1) rewardViewPager else null)
        }
        rewardsTitle.text = reward.title
        description.text = reward.description
        pointsAccruedMessage.text = reward.pointsAccruedMessage
        // The result reads "Ends " followed by the locale's long form of the date; a null or
        // unparsable expiration leaves the text null.
        expiration.text = reward.expiration?.let(::parseUtcDate)?.let {
            requireContext().localeDateTimeFormat("MMMM d, yyyy", it)
        }?.run { "Ends $this" }
        reward.barcodeItem?.let { barcodeItem ->
            divider.visibility = View.VISIBLE
            // The scan hint appears only when the barcode description has non-blank text.
            if (barcodeItem.description.isNullOrBlank().not()) {
                scan.text = barcodeItem.description
                scan.visibility = View.VISIBLE
            } else {
                scan.visibility = View.GONE
            }
            // A display flag that is null or false is treated like false and shows the placeholder
            // with the availability message.
            if (barcodeItem.display == true) {
                // fromLabel can return null for an unrecognised label. In that case, or with a
                // null value, none of the barcode views change.
                val type = BarcodeType.fromLabel(barcodeItem.type)
                val value = barcodeItem.value
                if (type != null && value != null) {
                    // If drawing fails, the error text replaces the real barcode with the
                    // placeholder.
                    val onDisplayFailed: () -> Unit = {
                        noBarcodeMessage.text =
                            getString(R.string.error_displaying_barcode)
                        showFakeBarcode()
                    }
                    // Drawing runs asynchronously, so the real barcode layout becomes visible
                    // below before the image is ready.
                    BarcodeImageTask(
                        barcode, 0xFF000000.toInt(),
                        barcodeType = type,
                        barcodeValue = value,
                        onFailure = onDisplayFailed
                    ).execute()
                    barcodeNumber.text = value
                    barcodeLayout.visibility = View.VISIBLE
                    fakeBarcodeLayout.visibility = View.GONE
                }
            } else {
                // A missing availability message leaves the placeholder area with empty text.
                noBarcodeMessage.text = barcodeItem.availabilityMessage ?: ""
                showFakeBarcode()
            }
        } ?: run {
            // Without a barcode item the whole barcode block, including the divider and scan hint,
            // is hidden.
            divider.visibility = View.GONE
            scan.visibility = View.GONE
            barcodeLayout.visibility = View.GONE
            fakeBarcodeLayout.visibility = View.GONE
        }
        recyclerView.setHasFixedSize(true)
        // Both branches list places, then details, then one row per non-null link; only the
        // non-compact branch adds a feedback row at the end.
        if (isCompactSettingsEnabled) {
            val rewardLinks = reward.links?.toList()?.filterNotNull().orEmpty()
            recyclerView.adapter = ListItemAdapter(
                requireActivity(),
                list = ArrayList(
                    listOf(
                        listOf(requireActivity().placesItem(reward)),
                        listOf(requireActivity().detailsItem(reward)),
                        rewardLinks.map { requireActivity().linkItem(it) },
                    ).flatten()
                )
            )
        } else {
            val rewardLinks = reward.links?.toList()?.filterNotNull().orEmpty()
            recyclerView.adapter = ListItemAdapter(
                requireActivity(),
                list = ArrayList(
                    listOf(
                        listOf(requireActivity().placesItem(reward)),
                        listOf(requireActivity().detailsItem(reward)),
                        rewardLinks.map { requireActivity().linkItem(it) },
                        listOf(requireActivity().feedbackItem(reward))
                    ).flatten()
                )
            )
        }
        // The listener is replaced on each bind, so a click always uses the most recently bound
        // reward.
        viewRewardButton.setOnClickListener {
            // A null rewardItems list counts as zero and shows the no-rewards dialog instead of
            // navigating.
            val rewardItemCount = reward.rewardItems?.size ?: 0
            if (rewardItemCount > 0) {
                val detailFragment = CatalogRewardDetailFragment()
                // fragmentManager is null once the fragment is detached; then no transaction
                // exists and the click only builds transitions.
                val transaction = fragmentManager?.run { beginTransaction() }
                // Building the transitions can fail; the error is logged and the transaction falls
                // back to a fade.
                try {
                    // Entering, the toolbar and background fade in while the pager slides in from
                    // the end edge.
                    detailFragment.enterTransition = TransitionSet()
                        .setDuration(
                            resources.getInteger(android.R.integer.config_shortAnimTime)
                                .toLong()
                        )
                        .addTransition(
                            Fade().addTarget(R.id.toolbar).addTarget(R.id.background)
                        )
                        .addTransition(Slide(Gravity.END).addTarget(R.id.catalog_pager))

                    // Leaving, the pager slides out toward the end edge while every other view
                    // fades.
                    detailFragment.exitTransition = TransitionSet()
                        .setDuration(
                            resources.getInteger(android.R.integer.config_shortAnimTime)
                                .toLong()
                        )
                        .addTransition(
                            Slide(Gravity.END).apply {
                                addTarget(R.id.catalog_pager)
                                mode = Visibility.MODE_OUT
                            })
                        .addTransition(
                            Fade().excludeTarget(R.id.catalog_pager, true)
                        )
                } catch (t: Throwable) {
                    logError(t)
                    transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                }
                transaction?.apply {
                    // The detail fragment replaces the drawer_layout container's content under the
                    // "carousel" name, which loadCatalogReward pops on the next load.
                    replace(R.id.drawer_layout, detailFragment)
                    addToBackStack("carousel")
                    commit()
                }
            } else {
                AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.no_rewards_available))
                    .setMessage(getString(R.string.please_check_again_later))
                    .setPositiveButton(getString(R.string.ok), null)
                    .show()
            }
        }
        // The main content becomes visible only once a reward has been bound.
        mainContent.visibility = View.VISIBLE
    }
}
