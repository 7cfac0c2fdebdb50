/*
 * Shows one catalog reward page and runs its claim. onCreate reads the arguments that newInstance
 * stored, and onViewCreated binds the reward's image, texts and points progress and wires the
 * claim button. The button picks one of three Rx chains by the item's fulfillment type. Each chain
 * is built from dialog Maybes, network calls and the claim post, and moves to the next step only
 * when the previous one emits. Every chain started from a click is held in the view's
 * CompositeDisposable, so onDestroyView cancels whatever is still running.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.content.ActivityNotFoundException
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.analytics.FirebaseAnalytics
import app.common.generalErrorHandler
import app.share.AppException
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import app.callbacks.CallbackHost
import app.callbacks.askLocationRequiredMaybe
import com.evrovia.allpointsrewards.model.AddressComponent
import com.evrovia.allpointsrewards.model.AddressData
import com.evrovia.allpointsrewards.model.AddressService
import com.evrovia.allpointsrewards.model.CatalogRewardItem
import com.evrovia.allpointsrewards.model.ClaimData
import com.evrovia.allpointsrewards.model.ClaimsService
import com.evrovia.allpointsrewards.model.PostCatalogRewardClaim
import com.evrovia.allpointsrewards.model.v1Service.ConsumerResponse
import app.option.Option
import app.option.toOption
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.AspectRatioImageView
import com.evrovia.allpointsrewards.view.claimScreen.ClaimActivity
import com.evrovia.allpointsrewards.view.ensureHttps
import com.evrovia.allpointsrewards.view.retailerValue
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.RewardListActivity
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.fetchProfile
import com.evrovia.allpointsrewards.view.dialogs.getDialogMaybe
import com.evrovia.allpointsrewards.view.dialogs.maybeSideEffects
import com.evrovia.allpointsrewards.view.registrationScreen.countries.findCountry
import com.evrovia.ontherun.R
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit

class CatalogRewardPageFragment : Fragment() {
    override fun onDestroyView() {
        super.onDestroyView()
        // The disposable is created in onViewCreated, so disposing here cancels any claim flow
        // still running for this view. This stops callbacks from touching views or the activity
        // after the view is gone.
        this.onViewCreatedCompositeDisposable.dispose()
    }

    /**
     * This is where the user was when the page opened. Its latitude, longitude and accuracy go
     * into every claim as strings and into the ClaimActivity intent.
     */
    private lateinit var location: Location
    private lateinit var rewardId: String
    private lateinit var catalogRewardItem: CatalogRewardItem
    /**
     * This decides what an InStoreBarcode claim does: true offers the in-store claim dialog, while
     * false only shows the must-be-at-the-store notice.
     */
    private var withinClaimRadius: Boolean = false

    private lateinit var catalogId: String
    private lateinit var media: AspectRatioImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All of these arguments are required and must be supplied through newInstance. A missing
        // key fails immediately with a NullPointerException when the fragment is created.
        this.location = this.arguments!!.getParcelable("LOCATION")!!
        this.rewardId = this.arguments!!.getString("REWARD_ID")!!
        this.catalogRewardItem = this.arguments!!.getParcelable("CATALOG_REWARD_ITEM")!!
        // getBoolean returns false when the key is absent, so this is the one argument read
        // without a !! check.
        this.withinClaimRadius = this.arguments!!.getBoolean("WITHIN_CLAIM_RADIUS")
        // The catalog item must carry an id. It is sent with every claim and logged with the
        // analytics events.
        catalogId = catalogRewardItem.id!!
    }

    /**
     * It is assigned in onViewCreated and disposed in onDestroyView, so it only holds work that
     * belongs to the current view.
     */
    private lateinit var onViewCreatedCompositeDisposable: CompositeDisposable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reward_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        media = view.findViewById<AspectRatioImageView>(R.id.media)!!

        // This picks the first media entry whose type is exactly "image", forces its url to https
        // and loads it into media. If there is no such entry or the url is null, the chain stops
        // at the first null and no load is started.
        catalogRewardItem.media.orEmpty()
            .find { it?.type == "image" }
            ?.url
            ?.let(::ensureHttps)
            ?.let { GlideHelper.with(this).load(it.nullIfBlank()).into(media) }

        view.findViewById<TextView>(R.id.tagger)!!.apply {
            text = catalogRewardItem.availabilityMessage

            // A null or empty availability message hides the tag row entirely instead of showing
            // an empty label.
            visibility = if (catalogRewardItem.availabilityMessage?.isNotEmpty() == true) View.VISIBLE else View.GONE
        }

        // The title, description and points text are set as given, and a null value leaves the
        // TextView empty.
        view.findViewById<TextView>(R.id.rewardsTitle)!!.text = catalogRewardItem.title
        view.findViewById<TextView>(R.id.description)!!.text = catalogRewardItem.description
        view.findViewById<TextView>(R.id.pointsRequiredMessage)!!.text = catalogRewardItem.pointsRequiredMessage

        // Without both point counts, the progress bar keeps whatever progress the layout gives it.
        if (catalogRewardItem.pointsNeeded != null && catalogRewardItem.pointsRequired != null) {
            view.findViewById<ProgressBar>(R.id.progressBar)!!.apply {
                // pointsNeeded and pointsRequired are divided as floating-point values, so the bar
                // shows the share already earned. For example, 250 needed of 1000 required gives
                // (1 - 0.25) * 100 = 75. A pointsRequired of zero gives an infinite or NaN ratio,
                // and toInt then turns that into an extreme value or 0.
                progress = ((1.0 - catalogRewardItem.pointsNeeded!! / catalogRewardItem.pointsRequired!!) * 100.0).toInt()
            }
        }

        view.findViewById<TextView>(R.id.pointsNeededMessage)!!.text = catalogRewardItem.pointsNeededMessage
        // Claiming is only enabled when exactly zero points are still needed. A null pointsNeeded
        // leaves the button disabled, so none of the claim flows can start.
        view.findViewById<Button>(R.id.claimButton)!!.isEnabled = catalogRewardItem.pointsNeeded == 0.0

        view.findViewById<TextView>(R.id.unavailableMessage)!!.apply {
            // A null isAvailable counts as unavailable, so the unavailable message shows unless
            // the flag is exactly true.
            visibility = if (catalogRewardItem.isAvailable == true) View.GONE else View.VISIBLE
            text = catalogRewardItem.unavailableMessage
        }

        // A new CompositeDisposable is made for every view, because the one disposed in
        // onDestroyView cannot accept new work.
        this.onViewCreatedCompositeDisposable = CompositeDisposable()
        // The fulfillment type must match one of the three strings exactly. Any other value,
        // including null, falls through to the update prompt.
        view.findViewById<Button>(R.id.claimButton)!!.setOnClickListener {
            // Each click adds a new subscription, so flows started by repeated taps all stay tied
            // to this view's lifetime.
            when (catalogRewardItem.fulfillmentConfigType) {
                "LoyaltyReward" -> onViewCreatedCompositeDisposable.add(
                        loyaltyRewardFlow()
                )
                "ExtFulfillment" -> onViewCreatedCompositeDisposable.add(
                        startExtFulfillmentFlow()
                )
                "InStoreBarcode" -> onViewCreatedCompositeDisposable.add(
                        startClaimActivityFlow()
                )
                else -> {
                    // Unknown fulfillment type: ask the user to update the app from the store
                    AlertDialog.Builder(requireActivity())
                            .setMessage(getString(R.string.please_update_message))
                            .setPositiveButton(getString(R.string.ok)) { _, _ ->
                                try {
                                    // If no app can handle the store link, a toast is shown
                                    // instead of letting ActivityNotFoundException crash the app.
                                    val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url)))
                                    startActivity(marketIntent)
                                } catch (e: ActivityNotFoundException) {
                                    Toast.makeText(requireContext(), getString(R.string.cannot_open_play_store), Toast.LENGTH_LONG).show()
                                }
                            }
                            .setNegativeButton(getString(R.string.cancel), null)
                            .show()
                }
            }
        }
    }

    private fun getRetrofit(): Retrofit {
        // A new service proxy is created from the shared Retrofit instance on every call.
        return AllPointRewardsApplication.instance.oniNetwork.retrofit
    }

    /**
     * This returns the subscription so the click listener can add it to the view's
     * CompositeDisposable. The choice between the two dialogs is made on each tap from
     * withinClaimRadius.
     */
    private fun startClaimActivityFlow(): Disposable {
        // In-store barcode claims need the user to be within the claim radius. Outside it, the
        // user only sees an informational dialog and nothing is claimed.
        return if (withinClaimRadius) {
            // ClaimActivity is only started when the dialog Maybe emits. The last intent argument
            // labels the claim source as a catalog reward.
            inStoreClaimDialog(requireActivity())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _ ->
                        val intent = ClaimActivity.buildClaimIntent(rewardId, catalogId,
                                location.latitude.toString(), location.longitude.toString(),
                                location.accuracy.toString(), "Catalog Reward")
                        startActivity(intent)
                    }, { error: Throwable? ->
                        val errorOption = Option.just(error ?: AppException())
                        val handleError = requireActivity().generalErrorHandler()
                        // A null throwable is replaced with a generic AppException so the
                        // activity's error handler always receives a value.
                        errorOption.orNull()?.let(handleError) ?: Option.none
                    })
        } else {
            // Both callbacks are empty, so this branch never claims or navigates. The returned
            // Disposable only ties the dialog's subscription to the view.
            atStoreDialog(requireActivity())
                    .subscribe({}, {})
        }
    }

    /**
     * This asks the user to confirm, posts the claim, then logs the claim event and returns to the
     * reward list. Nothing is posted unless the confirmation dialog emits.
     */
    private fun loyaltyRewardFlow(): Disposable {
        val activity = requireActivity()
        // The overlay and spinner are looked up in the host activity's layout, not in this
        // fragment's view. The !! makes the flow throw if either one is missing.
        val catalogOverlay = activity.findViewById<View>(R.id.catalog_overlay)!!
        val catalogProgressBar = activity.findViewById<View>(R.id.catalog_progress_bar)!!

        // The message is formatted with the reward title and its points-required text. postClaim
        // in the flatMap below is subscribed only after the dialog emits, so a dialog that
        // completes empty sends no request.
        return requireActivity().getDialogMaybe(
                title = getString(R.string.select_this_reward),
                message = getString(R.string.select_this_reward_message, catalogRewardItem.title, catalogRewardItem.pointsRequiredMessage),
                positive = getString(R.string.select_positive),
                negative = getString(R.string.cancel))
                .flatMap { postClaim() }
                .compose(maybeSideEffects({
                    // While the claim is running, the overlay is made clickable so it absorbs
                    // touches, and the spinner is shown. Both are reverted once the claim
                    // finishes.
                    catalogOverlay.isClickable = true
                    catalogProgressBar.visibility = View.VISIBLE
                }, {
                    catalogOverlay.isClickable = false
                    catalogProgressBar.visibility = View.GONE
                }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ claimData: ClaimData ->
                    AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, Bundle().apply {
                        // The event is built from the item's own title and description, which have
                        // been held since onCreate, and it is logged before navigation.
                        putString(FirebaseAnalytics.Param.ITEM_ID, rewardId)
                        putString(FirebaseAnalytics.Param.ITEM_NAME, catalogRewardItem.title)
                        putString("item_description", catalogRewardItem.description)
                        putString("claim_type", "loyalty_reward")
                        putString("catalog_id", catalogId)
                        putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "catalog_reward")
                        putString(FirebaseAnalytics.Param.CONTENT_TYPE, "claim")
                    })

                    // After a successful loyalty claim, the reward list is relaunched with the
                    // current retailer value and this activity is finished.
                    val host = requireActivity()
                    // The relaunched list is built from host.retailerValue(), and finish then
                    // removes the current activity from the back stack.
                    val launchIntent = RewardListActivity.createIntent(host.retailerValue())
                    startActivity(launchIntent)
                    host.finish()
                }, { error: Throwable? ->
                    val errorOption = Option.just(error ?: AppException())
                    val handleError = requireActivity().generalErrorHandler()
                    errorOption.orNull()?.let(handleError) ?: Option.none
                })
    }

    /**
     * A fresh claim request is built on each call, with a new ClaimsService from getClaimsService.
     * Coordinates are sent as toString text, so a latitude of 43.65 goes out as "43.65" and an
     * accuracy of 12.0f as "12.0".
     */
    private fun postClaim():
            Maybe<ClaimData> = PostCatalogRewardClaim(
            claimsService = this.getClaimsService(),
            rewardId = rewardId,
            catalogId = catalogId,
            latitude = location.latitude.toString(),
            longitude = location.longitude.toString(),
            accuracy = location.accuracy.toString()).toMaybe()

    /**
     * This runs the external fulfillment chain with the same overlay and spinner handling as the
     * loyalty flow. It then logs the claim and refreshes the detail fragment instead of leaving
     * the screen.
     */
    private fun startExtFulfillmentFlow(): Disposable {
        val activity = requireActivity()
        val catalogOverlay = activity.findViewById<View>(R.id.catalog_overlay)!!
        val catalogProgressBar = activity.findViewById<View>(R.id.catalog_progress_bar)!!
        return extFulfillmentFlow()
                .compose(maybeSideEffects({
                    catalogOverlay.isClickable = true
                    catalogProgressBar.visibility = View.VISIBLE
                }, {
                    catalogOverlay.isClickable = false
                    catalogProgressBar.visibility = View.GONE
                }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ claimData: ClaimData ->
                    AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, Bundle().apply {
                        // The event is logged before any confirmation dialog is shown or any
                        // refresh runs.
                        putString(FirebaseAnalytics.Param.ITEM_ID, rewardId)
                        // The item name and item description are filled from the claim response's
                        // description and title respectively, which is the reverse pairing from
                        // the loyalty event.
                        putString(FirebaseAnalytics.Param.ITEM_NAME, claimData.description)
                        putString("item_description", claimData.title)
                        putString("claim_type", "external_fulfilment")
                        putString("catalog_id", catalogId)
                        putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "catalog_reward")
                        putString(FirebaseAnalytics.Param.CONTENT_TYPE, "claim")
                    })

                    // This refreshes the reward detail fragment only if one with that id is
                    // attached and is a RewardDetailFragment. Otherwise it does nothing.
                    val refreshRewardsList = {
                        val rewardDetailFragment = requireActivity()
                            .supportFragmentManager
                            .findFragmentById(R.id.reward_detail_fragment) as? RewardDetailFragment

                        rewardDetailFragment?.also {
                            it.loadCatalogReward()
                        }
                    }

                    // Only an explicit true shows the confirmation dialog, using the server's
                    // title and message when they are given and the string resources otherwise.
                    // The refresh then waits until the dialog is dismissed. A null or false flag
                    // refreshes straight away.
                    if (claimData.showCustomDialog == true) {
                        AlertDialog.Builder(requireActivity())
                            .setTitle(claimData.confirmationDialog?.title ?: getString(R.string.your_information_has_been_sent))
                            .setMessage(claimData.confirmationDialog?.message ?: getString(R.string.check_your_email_for_more_details))
                            .setPositiveButton(getString(R.string.ok), null)
                            .setOnDismissListener { refreshRewardsList() }
                            .show()
                    } else {
                        refreshRewardsList()
                    }
                }, { error: Throwable? ->
                    val errorOption = Option.just(error ?: AppException())
                    val handleError = requireActivity().generalErrorHandler()
                    errorOption.orNull()?.let(handleError) ?: Option.none
                })
    }

    // Location, profile and address lookup, then the confirmation dialogs and the claim itself
    private fun extFulfillmentFlow(): Maybe<ClaimData> {
        // The location result is not used after this point. It only gates the rest of the chain,
        // which continues only once getCurrentLocation emits. This cast requires the host activity
        // to implement CallbackHost, and the fetchProfile step below requires
        // ConnectivityHost.
        return (requireActivity() as CallbackHost).askLocationRequiredMaybe()
                .flatMap {
                    // The profile fetch only starts after the location step emits. As with every
                    // later flatMap here, a step that completes without a value ends the chain
                    // before postClaim is reached.
                    fetchProfile(requireActivity() as ConnectivityHost)
                            .toMaybe()
                }
                .flatMap { profile: ConsumerResponse ->
                    val postalCode = profile.postalCode
                    // The stored country text is resolved through findCountry. An unknown or
                    // missing country gives a null code, which skips the address lookup.
                    val countryCode = profile.country?.let { findCountry(it) }?.code
                    val addressOption: Single<Option<AddressData>> =
                            if (!postalCode.isNullOrBlank() && !countryCode.isNullOrBlank()) {
                                // Both values must be non-blank for the lookup to run. For
                                // example, a profile with a postal code but no country goes
                                // straight to Option.none without a network call.
                                getAddressData(postalCode, countryCode)
                                        .map { it.toOption() }
                                        .onErrorReturn { Option.none }
                            } else {
                                Single.just(Option.none)
                            }
                    // The profile is paired with the address lookup result so the next step gets
                    // both. A missing or failed lookup still goes ahead with an empty option,
                    // because of onErrorReturn above.
                    addressOption.flatMap { Single.just(profile to it) }.toMaybe()
                }
                .flatMap { (response, addressData) ->
                    confirmProfileDialog(response, addressData.orNull())
                }
                .flatMap { claimThirdPartyDialog() }
                .flatMap { postClaim() }
    }

    /**
     * The request runs on the io scheduler and its AddressData is delivered on the main thread.
     */
    private fun getAddressData(postalCode: String, countryCode: String):
        Single<AddressData> {
        return getAddressService().getAddress(
                postalCode = postalCode,
                country = countryCode
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * This informational dialog has only a positive button, and startClaimActivityFlow does not
     * use its Maybe result.
     */
    private fun atStoreDialog(d: FragmentActivity): Maybe<Unit> {
        return d.getDialogMaybe(title = d.getString(
                R.string.you_must_be_at_the_store),
                message = d.getString(R.string.you_must_be_at_the_store_message),
                positive = d.getString(R.string.ok))
    }

    private fun inStoreClaimDialog(d: FragmentActivity) : Maybe<Unit> {
        // claimTimeMinutes and pointsRequired are truncated to Int for the message, so 15.0
        // minutes shows as 15. A null value is passed to the format as null.
        return d.getDialogMaybe(title = d.getString(
                R.string.claim_this_reward),
                message = d.getString(R.string.claim_this_reward_in_store_message,
                        catalogRewardItem.claimTimeMinutes?.toInt(), catalogRewardItem.title,
                        catalogRewardItem.pointsRequired?.toInt()),
                positive = d.getString(R.string.claim_now),
                negative = d.getString(R.string.cancel))
    }

    private fun claimThirdPartyDialog(): Maybe<Unit> {
        // Unlike in the in-store dialog, pointsRequired is passed to the format without
        // conversion.
        return requireActivity().getDialogMaybe(title = getString(R.string.claim_this_reward),
                message = getString(R.string.claim_this_reward_3rd_party_message,
                        catalogRewardItem.title, catalogRewardItem.pointsRequired),
                positive = getString(R.string.claim_now),
                negative = getString(R.string.cancel))
    }

    private fun confirmProfileDialog(profile: ConsumerResponse?, addressData: AddressData?) : Maybe<Unit> {
        fun findAddressComponent(type: String): AddressComponent? {
            // This takes the first address component of the first result whose types list contains
            // the requested type.
            return addressData?.results?.firstOrNull()?.address_components?.find { it?.types?.contains(type) == true }
        }

        // The address part has three lines. The first is addressLine1 or a not-provided text. The
        // second is the postal code or its placeholder, preceded by "locality, state " only when
        // the lookup status is "OK". The third is the country or its placeholder. For example,
        // with status OK, locality Toronto, state short name ON and postal code M5V, the middle
        // line reads "Toronto, ON M5V". Without a lookup, that line is only the postal code.
        return requireActivity()
                .getDialogMaybe(title = getString(R.string.confirm_your_profile),
                        message = String.format(
                                getString(R.string.confirm_your_profile_message),
                                "${profile?.firstName} ${profile?.lastName}",
                                profile?.email,

                                (if (!profile?.addressLine1.isNullOrBlank()) profile?.addressLine1 else getString(R.string.address_not_provided)) + "\n" +
                                    (if (addressData?.status == "OK") {
                                        "${findAddressComponent("locality")?.long_name ?: ""}, ${findAddressComponent("administrative_area_level_1")?.short_name ?: ""} "
                                    } else "") +
                                    (if (!profile?.postalCode.isNullOrBlank()) profile?.postalCode else getString(R.string.postal_code_not_provided)) + "\n" +
                                    (if (!profile?.country.isNullOrBlank()) profile?.country else getString(R.string.country_not_provided)),

                                if (!profile?.internationalCellNumber.isNullOrBlank()) profile?.internationalCellNumber else getString(R.string.not_provided)
                        ),
                        positive = getString(R.string.continue_text),
                        negative = getString(R.string.cancel)
                        )
    }

    private fun getAddressService(): AddressService {
        return getRetrofit().create(AddressService::class.java)
    }

    private fun getClaimsService(): ClaimsService {
        return getRetrofit().create(ClaimsService::class.java)
    }

    /**
     * newInstance writes the four argument keys that onCreate reads back with !!, so a fragment
     * made any other way fails in onCreate.
     */
    companion object Factory {
        fun newInstance(catalogRewardItem: CatalogRewardItem, rewardId: String, location: Location, withinClaimRadius: Boolean):
                CatalogRewardPageFragment = CatalogRewardPageFragment().apply {
            arguments = Bundle().apply {
                putParcelable("LOCATION", location)
                putString("REWARD_ID", rewardId)
                putParcelable("CATALOG_REWARD_ITEM", catalogRewardItem)
                putBoolean("WITHIN_CLAIM_RADIUS", withinClaimRadius)
            }
        }
    }
}
