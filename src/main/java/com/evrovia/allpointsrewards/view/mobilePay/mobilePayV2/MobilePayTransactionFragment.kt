/*
 * Shows the payment codes for one mobile-pay transaction as pages in a ViewPager, and for pump
 * payments adds nearby pay-at-pump deals as further pages. onCreate reads the parcelable
 * transaction and a key string from the arguments. onViewCreated then builds the cards that match
 * the transaction's concrete type and passes them to createCardPager. For the two pump cases,
 * loadPumpDeals chains resolveLocation, nearbyPlace and fetchDealsForPlace, and appends the
 * results to the same adapter on the main thread. onPause undoes the screen setup by clearing the
 * maximum brightness and restoring the toolbar back icon, and it also disposes the deals request.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.location.Location
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.listing.Listing
import app.callbacks.CallbackHost
import app.callbacks.askLocationMaybe
import app.option.toNullable
import app.option.unitOption
import com.evrovia.allpointsrewards.core.config.storeRadius
import app.font.google.setCustomFont
import app.font.google.GoogleFont
import app.config.UnitConverter
import com.evrovia.allpointsrewards.model.CancelCardTransaction
import com.evrovia.allpointsrewards.model.v2Service.LatLng
import com.evrovia.allpointsrewards.model.StorePump
import com.evrovia.allpointsrewards.model.v2Service.Deal
import com.evrovia.allpointsrewards.model.v2Service.DealCategory
import com.evrovia.allpointsrewards.model.v2Service.Place
import com.evrovia.allpointsrewards.model.v2Service.V2Service
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType
import com.evrovia.allpointsrewards.view.dialogs.fragmentConnectivityTransformer
import com.evrovia.allpointsrewards.view.clearMaxBrightness
import com.evrovia.allpointsrewards.view.getTintedDrawableOrNull
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards.BaseCard
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards.CancelCardItem
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards.CardPagerAdapter
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards.DealCard
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards.PayItem
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards.TokenCard
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards.setupPager
import com.evrovia.allpointsrewards.view.setMaxBrightness
import com.evrovia.ontherun.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Argument keys; newInstance uses the given Bundle as-is, so callers must store the transaction
 * and key under exactly these names.
 */
private const val ARG_TRANSACTION = "transaction"
private const val ARG_ZIPLINE_KEY = "ziplineKey"

class MobilePayTransactionFragment : Fragment() {

    /**
     * Stays null when the arguments hold no transaction, and onViewCreated then returns without
     * building any pager.
     */
    private var transaction: MobilePayArgs2? = null
    /**
     * Holds only the most recent deals subscription, which is disposed in onPause so a late result
     * cannot update a paused screen.
     */
    private var disposable: Disposable? = null
    /**
     * Lazy, so the Retrofit service is created only when a pump transaction first requests deals.
     */
    private val v2Service: V2Service by lazy {
        AllPointRewardsApplication.instance.oniNetwork.retrofit.create(V2Service::class.java)
    }
    /**
     * Assigned once in onCreate before any view exists; it is never null afterwards, only empty
     * when no key was supplied, and it is handed to every pager built here.
     */
    private lateinit var ziplineKey: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transaction = arguments?.getParcelable(ARG_TRANSACTION)
        val activity = activity
        // Hides the back arrow while the codes are shown; onPause puts a white tinted arrow back.
        if (activity is MobilePayActivity) {
            activity.toolbarHolder.navigationIcon = null
        }
        // A missing arguments Bundle and a missing key both end up as an empty string.
        ziplineKey = if (arguments != null) arguments!!.getString(ARG_ZIPLINE_KEY) ?: "" else ""
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Without this call the fragment would not be asked to build its menu, and the Done action
        // would never appear.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_transaction_mobile_pay, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.mobile_pay_transaction_menu, menu)

        // The action view is styled only when it is a Button; any other view type is left exactly
        // as inflated.
        val actionItem = menu.findItem(R.id.action_done).actionView
        if (actionItem is Button) {
            with(actionItem) {
                text = context.getString(R.string.done)
                isAllCaps = true
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
                setTextColor(ContextCompat.getColor(context, R.color.white))
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
                // Resolves the theme's selectable background so the button shows touch feedback;
                // the TypedArray must be recycled after the resource id is read.
                context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
                        .also { a ->
                            setBackgroundResource(a.getResourceId(0, 0))
                            a.recycle()
                        }
                ViewCompat.setElevation(this, 0f)
                this.setCustomFont(GoogleFont.MONTSERRAT_BOLD)
                // Done behaves like the system back button rather than closing this fragment
                // directly.
                setOnClickListener { activity?.onBackPressed() }
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null transaction ends setup here, leaving the inflated layout without pages.
        when (val transaction = transaction ?: return) {
            is MobilePayData -> {
                // An unrecognised barcode type ends setup before brightness is raised, so nothing
                // is shown for this transaction.
                val type = BarcodeType.fromLabel(transaction.altCardData.barcode?.type) ?: return
                requireActivity().window.setMaxBrightness()
                // Two pages in scan order: first the loyalty barcode, with a missing value
                // becoming an empty string, then a QR code of the card number with no caption.
                listOf(
                        PayItem(
                                getString(R.string.pay_in_the_store),
                                getString(R.string.one_scan_for_loyalty),
                                transaction.altCardData.barcode?.value ?: "",
                                transaction.altCardData.barcode?.humanReadableValue,
                                type
                        ),
                        PayItem(
                                getString(R.string.pay_in_the_store),
                                getString(R.string.two_scan_for_payment),
                                transaction.cardData.number ?: "",
                                null,
                                BarcodeType.QR
                        )
                )
                        .let(::createCardPager)
            }
            is PseudoCardCheckoutState -> {
                // Same two-page layout, but the payment QR code encodes the pseudo card number
                // instead of a stored card number.
                val type = BarcodeType.fromLabel(transaction.altCardData.barcode?.type) ?: return
                requireActivity().window.setMaxBrightness()
                listOf(
                        PayItem(
                                getString(R.string.pay_in_the_store),
                                getString(R.string.one_scan_for_loyalty),
                                transaction.altCardData.barcode?.value ?: "",
                                transaction.altCardData.barcode?.humanReadableValue,
                                type
                        ),
                        PayItem(
                                getString(R.string.pay_in_the_store),
                                getString(R.string.two_scan_for_payment),
                                transaction.pseudoCardNumber.CardNumber,
                                null,
                                BarcodeType.QR
                        )
                )
                        .let(::createCardPager)
            }
            is ZiplineCheckoutState -> {
                // The pump code is the second element of the authorization pair and must be a
                // String, or reading it throws.
                TokenCard(
                        getString(R.string.pay_at_the_pump),
                        getString(R.string.enter_code_at_the_pump),
                        transaction.authorization.second
                )
                        .let(::listOf)
                        .let(::createCardPager)
                        .let { loadPumpDeals(it, transaction.store.Latitude, transaction.store.Longitude) }
            }
            is AuthorizedMobilePayData -> {
                // Here the payment QR code encodes the authorization's second element and also
                // shows it as the readable caption.
                val type = BarcodeType.fromLabel(transaction.altCardData.barcode?.type) ?: return
                requireActivity().window.setMaxBrightness()
                listOf(
                        PayItem(
                                getString(R.string.pay_in_the_store),
                                getString(R.string.one_scan_for_loyalty),
                                transaction.altCardData.barcode?.value ?: "",
                                transaction.altCardData.barcode?.humanReadableValue,
                                type
                        ),
                        PayItem(
                                getString(R.string.pay_in_the_store),
                                getString(R.string.two_scan_for_payment),
                                transaction.authorization.second,
                                transaction.authorization.second,
                                BarcodeType.QR
                        )
                )
                        .let(::createCardPager)
            }
            is MobilePayArgs -> {
                // A single cancel page built from the pump code, both authorization elements and
                // the store identifiers. As in the token case, brightness is left unchanged.
                CancelCardItem(
                        getString(R.string.pay_at_the_pump),
                        getString(R.string.pump_is_end_line_authorized),
                        transaction.code,
                        CancelCardTransaction(
                                transaction.authorization.first,
                                transaction.authorization.second,
                                StorePump(
                                        transaction.code,
                                        transaction.store.StoreID,
                                        transaction.store.StoreCode
                                ),
                                transaction.store.MerchantID
                        )
                )
                        .let(::listOf)
                        .let(::createCardPager)
                        .let { loadPumpDeals(it, transaction.store.Latitude, transaction.store.Longitude) }
            }
        }
    }

    /**
     * Depends on view being non-null, so it may only be called between onCreateView and
     * onDestroyView. It returns the adapter so deal pages can be added later.
     */
    private fun createCardPager(pages: List<BaseCard>): CardPagerAdapter =
            view!!.findViewById<ViewPager>(R.id.pager)
                    .let { pager ->
                        setupPager(
                                pager,
                                childFragmentManager,
                                pages,
                                ziplineKey
                        )
                    }

    /**
     * The chain runs location, then place, then deals. Only the deals result is moved to the main
     * thread before touching the adapter.
     */
    private fun loadPumpDeals(pagerAdapter: CardPagerAdapter, storeLatitude: Double, storeLongitude: Double) {
        disposable =
                resolveLocation(this, storeLatitude, storeLongitude)
                        .flatMap {
                            // An empty location option skips the network calls, and updateCards
                            // then receives an empty list.
                            it.toNullable()?.let { location ->
                                fetchDealsNearby(
                                        location,
                                        Listing.of(DealCategory.PAYATPUMP)
                                )
                            } ?: Single.just(emptyList<Deal>())
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ deals: List<Deal> ->
                            pagerAdapter.updateCards(
                                    deals.map {
                                        // Every deal becomes its own page, and all of them share
                                        // the same pump-deals title.
                                        DealCard(
                                                getString(R.string.pump_deals),
                                                it
                                        )
                                    }
                            )
                        }, {
                            // A failure anywhere in the chain is only logged, so the pager keeps
                            // the cards it already had.
                            logError(it)
                        })
    }

    // Uses the store's coordinates when they are valid, otherwise asks the activity for the device location
    private fun resolveLocation(fragment: Fragment, storeLatitude: Double, storeLongitude: Double) =
            if (storeLatitude in -90.0..90.0 && storeLatitude != 0.0 && storeLongitude in -180.0..180.0 && storeLongitude != 0.0) {
                // Example: store coordinates (41.88, -87.63) pass the check and are used directly.
                // (0.0, -87.63) or a latitude of 95.0 fails the check and falls back to the
                // activity's location.
                val location = Location("Zipline").apply {
                    latitude = storeLatitude
                    longitude = storeLongitude
                }
                // Wrapped in the same optional form that the device-location branch produces, so
                // both branches have one type for loadPumpDeals.
                Single.just(location.unitOption())
            } else {
                (fragment.requireActivity() as CallbackHost)
                        .askLocationMaybe()
                        .toSingle()
            }

    /**
     * Only the first place in the response is used. If there is none, deals resolve to an empty
     * list without a second request.
     */
    private fun fetchDealsNearby(location: Location, listing: Listing<DealCategory>): Single<List<Deal>> =
            nearbyPlace(
                    location
            )
                    .flatMap {
                        // nearbyPlace asks for a limit of one, so this is at most the single place
                        // returned.
                        val place: Place? = it.firstOrNull()
                        if (place != null)
                            fetchDealsForPlace(place, listing)
                        else
                            Single.just(emptyList<Deal>())
                    }

    /**
     * The retailer id is a string resource parsed with toInt, which throws if it is not numeric.
     * For the radius, a converted 1609 m with an accuracy of 50 m gives 1659 m. A Location built
     * from store coordinates has no accuracy set and adds 0.
     */
    private fun nearbyPlace(location: Location): Single<List<Place>> =
            v2Service
                    .getPlaces(
                            getString(R.string.app_retailer_value).toInt(),
                            LatLng(location.latitude, location.longitude),
                            // the search radius is widened by the accuracy of the location
                            UnitConverter.milesToMeters(storeRadius.toDouble()) + location.accuracy,
                            limit = 1
                    )
                    .compose(fragmentConnectivityTransformer(this))

    /**
     * Uses the same retailer id as the place search and sends the place id as text. The same
     * connectivity transformer ties the request to this fragment.
     */
    private fun fetchDealsForPlace(place: Place, listing: Listing<DealCategory>): Single<List<Deal>> =
            v2Service
                    .getDeals(
                            getString(R.string.app_retailer_value).toInt(),
                            placeId = place.id.toString(),
                            dealCategories = listing
                    )
                    .compose(fragmentConnectivityTransformer(this))

    /**
     * Brightness and the back icon are restored on every pause, not only when leaving. Brightness
     * is raised again only when onViewCreated runs.
     */
    override fun onPause() {
        super.onPause()
        requireActivity().window.clearMaxBrightness()
        (activity as? MobilePayActivity)?.toolbarHolder?.navigationIcon = getTintedDrawableOrNull(
                R.drawable.ic_arrow_back,
                R.color.white
        )
        disposable?.dispose()
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @param transaction the fragment's arguments
         * @return A new instance of fragment MobilePayTransactionFragment.
         */
        fun newInstance(transaction: Bundle?) =
                MobilePayTransactionFragment().apply {
                    // A null Bundle is accepted and produces a fragment with no transaction and an
                    // empty key.
                    arguments = transaction
                }
    }

}
