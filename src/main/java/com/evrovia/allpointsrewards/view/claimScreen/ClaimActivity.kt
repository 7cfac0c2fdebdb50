/*
 * Picks one of three claim requests from the launching intent (a deal, a reward or a catalog
 * reward), posts it through a ClaimsService created from the application's Retrofit, and shows a
 * ClaimFragment with the returned ClaimData. Deal and reward claims first wait on askLocationMaybe
 * and send the location as strings, while catalog claims read coordinates straight from intent
 * extras. The single subscription is made in onCreate, observed on the main thread and disposed in
 * onDestroy. On failure it logs a custom Answers event and passes the error to
 * generalErrorHandler, whose callback finishes the activity. The companion builds the matching
 * intents for each claim kind.
 */
package com.evrovia.allpointsrewards.view.claimScreen

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.askLocationMaybe
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.common.generalErrorHandler
import app.feedback.FeedbackPrompter
import app.option.Option
import app.option.toNullable
import app.share.AppException
import com.evrovia.allpointsrewards.model.ClaimData
import com.evrovia.allpointsrewards.model.ClaimsService
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.model.PostCatalogRewardClaim
import com.evrovia.allpointsrewards.model.PostDealClaim
import com.evrovia.allpointsrewards.model.PostRewardClaim
import com.evrovia.allpointsrewards.model.RewardDetails
import com.evrovia.allpointsrewards.view.getParcelable
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginGuid
import com.evrovia.ontherun.R
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import retrofit2.Retrofit

/** Claims a deal, reward or catalog reward and shows the result. */
class ClaimActivity : AppCompatActivity(), CallbackHost, ConnectivityHost {

  /** Confirmation dialog of the done menu item. */
  private var dialog: AlertDialog? = null

  /** Observer and subscription. */
  private var disposable: Disposable? = null

  /** Connectivity handling. */
  override lateinit var connectivityMixin: ConnectivityState
  /** Network client. */
  lateinit var retrofit: Retrofit
  /** Claims network call interface. */
  private var claimsService: ClaimsService? = null
  /** Offer details passed to the claim fragment and to crash reports. */
  private var offerType: String? = null
  /**
   * Set in onCreate from DealId, RewardId or the "rewardId" extra, depending on which claim path
   * is taken, then sent to ClaimFragment and to the failure event.
   */
  private var offerId: String? = null
  /**
   * Assigned in onCreate before the claim Maybe is built, so it is set before askLocationMaybe
   * runs in the deal and reward paths.
   */
  override lateinit var locationMixin: CallbackRegistry
  /** Boolean to tell if activity is currently focused and active on the device or not. */
  private var resumed: Boolean = false
  /** catalog id from catalog claim. */
  private var catalogId: String? = null

  /**
   * Builds the catalog claim from intent extras. A missing rewardId or catalogId is sent as an
   * empty string, while latitude, longitude and accuracy pass through possibly null. Only this
   * path goes through connectivityTransformer. If claimsService is null, the Single fails with
   * "Claim Service is null" and ends in onCreate's error branch.
   */
  private fun createClaimSingle(): Single<ClaimData> {
    return claimsService?.let {
      PostCatalogRewardClaim(
              it,
              intent.getString("rewardId") ?: "",
              intent.getString("catalogId") ?: "",
              intent.getString("latitude"),
              intent.getString("longitude"),
              intent.getString("accuracy")
          )
          .compose(connectivityTransformer(this@ClaimActivity))
    }
        ?: Single.error(Exception("Claim Service is null"))
  }

  /** Boolean to tell if activity is currently focused and active on the device or not. */
  fun isActivityResumed(): Boolean {
    return resumed
  }

  /**
   * Holds the last dialog built by the done menu item. It is null until the first tap, and each
   * tap replaces it.
   */
  fun getDialog(): AlertDialog? {
    return dialog
  }

  /**
   * Forwards every activity result to the location callback handling, after the default handling
   * has run.
   */
  override fun onActivityResult(requestCode: kotlin.Int, resultCode: kotlin.Int, data: android.content.Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    onActivityResultLocation(requestCode, resultCode, data)
  }

  override fun onCreate(savedInstanceState: android.os.Bundle?) {
    super.onCreate(savedInstanceState)
    // FLAG_SECURE keeps the claim screen out of screenshots and off non-secure displays.
    window.setFlags(
        android.view.WindowManager.LayoutParams.FLAG_SECURE,
        android.view.WindowManager.LayoutParams.FLAG_SECURE
    )
    setContentView(R.layout.activity_claim)
    val toolBar = findViewById<Toolbar>(R.id.toolbar)
    setSupportActionBar(toolBar)
    // The mixins and claimsService must exist before the claim chain below is built, because the
    // chain reads them.
    locationMixin = CallbackRegistry(this)
    connectivityMixin = ConnectivityState(this)
    retrofit = AllPointRewardsApplication.instance.oniNetwork.retrofit
    claimsService = retrofit.create(ClaimsService::class.java)
    val dealDetailsResponse: DealDetailsResponse? = intent.getParcelable<DealDetailsResponse>("DealDetailsResponse")
    val rewardDetails: RewardDetails? = intent.getParcelable<RewardDetails>("rewardDetails")

    // A deal parcelable wins over reward details, and the catalog path is the fallback when
    // neither is present. For example, an intent from buildRewardIntent has no
    // "DealDetailsResponse" extra, so it takes the reward branch with offerType "Reward".
    val claim: Maybe<ClaimData> =
      if (dealDetailsResponse != null) {
        offerType = intent.getString("offerType")
        offerId = dealDetailsResponse.DealId
        createDealClaim(dealDetailsResponse)
      } else if (rewardDetails != null) {
        offerType = "Reward"
        offerId = rewardDetails.RewardId
        createRewardClaim(rewardDetails)
      } else {
        offerType = intent.getString("offerType")
        offerId = intent.getString("rewardId")
        catalogId = intent.getString("catalogId")
        // Converted to Maybe so all three branches share one type.
        createClaimSingle().toMaybe()
      }


    // Callbacks run on the main thread because both touch views and fragments. If the Maybe
    // completes without a value, neither lambda runs and the progress bar stays visible.
    disposable = claim
    .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            {
              // The progress bar fades to alpha 0 over 100 ms and is set to GONE only when the
              // animation ends, so it stops taking layout space.
              claimData ->
              findViewById<android.widget.ProgressBar>(
                      R.id.progressBar
                  )
                  .animate()
                  .setDuration(100)
                  .alpha(0f)
                  .setListener(
                      object : android.animation.AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: android.animation.Animator) {
                          super.onAnimationEnd(animation)
                          findViewById<android.widget.ProgressBar>(
                                  R.id.progressBar
                              )
                              .visibility = android.view.View.GONE
                        }
                      }
                  )

              // Counted only on a successful claim.
              FeedbackPrompter.incrementFeedbackCounter(0)
              // Show the claim fragment.
              val fragmentTransaction = supportFragmentManager.beginTransaction()
              fragmentTransaction.add(
                  R.id.fragmentContainer,
                  ClaimFragment.newInstance(claimData, offerType, offerId, catalogId)
              )
              fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
              // The result can arrive after onSaveInstanceState, where commit() would throw
              // IllegalStateException. Committing with state loss avoids that, at the cost of the
              // fragment possibly missing after a restore.
              fragmentTransaction.commitAllowingStateLoss()
            },
            {
              // Reporting is wrapped in a try with an empty catch, so a failure to log never stops
              // the error handling below. "Error Text" falls back to the generic message when the
              // error has none, and "User GUID" is null when no login GUID is current.
              error ->
              // Send crashlytics report.
              try {
                val answersInstance = com.crashlytics.android.answers.Answers.getInstance()
                val answers = com.crashlytics.android.answers.CustomEvent("Offer Claim Failure")
                answers.putCustomAttribute("Offer Type", offerType)
                answers.putCustomAttribute("Offer ID", offerId)
                answers.putCustomAttribute("Error Text", error.message ?: getString(R.string.something_went_wrong_message))
                val loginGuid = LoginGuid.current()
                answers.putCustomAttribute("User GUID", loginGuid?.value)
                answersInstance.logCustom(answers)
              } catch (e: kotlin.Exception) {}

              // The error, or a new AppException when none is given, is wrapped in an Option. It
              // reaches the handler from generalErrorHandler only if it unwraps to non-null, and
              // that handler's callback finishes this activity.
              val connectivityErrorOpt =
                Option.factory.of(if (error != null) error!! else AppException())
              val connectivityErrorText = connectivityErrorOpt.toNullable()
              val generalError = this@ClaimActivity.generalErrorHandler { finish() }

              if (connectivityErrorText == null || generalError.invoke(connectivityErrorText) == null) {
                Option.factory.empty<Throwable>()
              }
            }
        )
  }
  /** The toolbar and menu items. */
  override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
    // Returning true makes the inflated menu show.
    menuInflater.inflate(R.menu.new_claim_menu, menu)
    return true
  }

  override fun onDestroy() {
    // Disposed before super, so a pending claim result cannot reach views or fragments of a
    // destroyed activity.
    disposable?.dispose()
    super.onDestroy()
  }

  /** Handles the done item of the toolbar menu. */
  override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
    val id = item.itemId
    // The positive button finishes the activity. The negative button has a null listener, so it
    // only dismisses the dialog. The dialog is stored in the field read by getDialog.
    if (id == R.id.done) {
      // Ask whether the user is done with the coupon.
      val builder = AlertDialog.Builder(this)
      builder.setTitle(getString(R.string.done_with_coupon_with_question_mark))
      builder.setMessage(getString(R.string.claim_done_message))
      builder.setPositiveButton(
          getString(R.string.done),
          { dialog, which -> finish() }
      )
      builder.setNegativeButton(getString(R.string.not_done), null as DialogInterface.OnClickListener?)
      dialog = builder.create()
      dialog?.show()
    }
    // Every item, including done, still falls through to the default handling.
    return super.onOptionsItemSelected(item)
  }

  /** Sets resumed to false. */
  override fun onPause() {
    super.onPause()
    resumed = false
  }

  /** Passes permission results on to the location handling. */
  public override fun onRequestPermissionsResult(
    requestCode: kotlin.Int,
    permissions: kotlin.Array<kotlin.String>,
    grantResults: kotlin.IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Forwards permission results to the location handling after the default handling.
    onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
  }

  /** Sets resumed to true. */
  override fun onResume() {
    super.onResume()
    resumed = true
  }

  /**
   * Waits for askLocationMaybe and unwraps its Option. With no location, each coordinate is the
   * string "null", because toString on a null Double? gives "null". A missing DealId is sent as
   * "". claimsService is copied into a local val so the null check smart-casts. The Single is
   * turned into a Maybe to fit flatMap.
   */
  private fun createDealClaim(dealDetails: DealDetailsResponse): Maybe<ClaimData> {
    return askLocationMaybe().flatMap {
      val location = it.toNullable()
      val claimService: ClaimsService? = claimsService
      (if (claimService != null)
              PostDealClaim(
                  claimService,
                  dealDetails.DealId ?: "",
                  location?.latitude.toString(),
                  location?.longitude.toString(),
                  location?.accuracy.toString()
              )
          else
              Single.error(
                  Exception(
                      "Claim Service is null"
                  )
              )).toMaybe()
    }
  }
  /**
   * Same flow as the deal claim, but sends RewardId and RewardEarnedId, each replaced by "" when
   * null. For example, with no location the latitude, longitude and accuracy all go out as "null".
   */
  private fun createRewardClaim(rewardDetails: RewardDetails): Maybe<ClaimData> {
    return askLocationMaybe()
        .flatMap {
          val location = it.toNullable()
          val claimService: ClaimsService? = claimsService
          (if (claimService != null)
                  PostRewardClaim(
                      claimService,
                      rewardDetails.RewardId ?: "",
                      rewardDetails.RewardEarnedId ?: "",
                      location?.latitude.toString(),
                      location?.longitude.toString(),
                      location?.accuracy.toString()
                  )
              else
                  Single.error(
                      Exception(
                          "Claim Service is null"
                      )
                  )).toMaybe()
        }
  }


  /** Creates intents for the claim activity. */
  companion object IntentFactory {
    /** Builds the intent for a catalog reward claim. */
    fun buildClaimIntent(
      rewardId: String,
      catalogId: String,
      latitude: String,
      longitude: String,
      accuracy: String,
      offerType: String
    ): android.content.Intent {
      // Puts all six values under the keys that onCreate's catalog branch and createClaimSingle
      // read. The intent carries no "DealDetailsResponse" or "rewardDetails", so the catalog
      // branch is chosen.
      return android.content.Intent(
              AllPointRewardsApplication.instance,
              com.evrovia.allpointsrewards.view.claimScreen.ClaimActivity::class.java
          )
          .putExtra("rewardId", rewardId)
          .putExtra("catalogId", catalogId)
          .putExtra("latitude", latitude)
          .putExtra("longitude", longitude)
          .putExtra("accuracy", accuracy)
          .putExtra("offerType", offerType)
    }
    /**
     * The "rewardDetails" parcelable selects the reward branch, which sets offerType to "Reward"
     * itself instead of reading an extra.
     */
    fun buildRewardIntent(
      rewardDetails: RewardDetails,
      location: android.location.Location?
    ): android.content.Intent {
      return android.content.Intent(
              AllPointRewardsApplication.instance,
              com.evrovia.allpointsrewards.view.claimScreen.ClaimActivity::class.java
          )
          .putExtra("rewardDetails", rewardDetails)
          .putExtra("location", location)
    }
    /**
     * The "DealDetailsResponse" key takes priority in onCreate, and offerType is read from the
     * extra only in that branch.
     */
    fun buildDealIntent(
      dealDetails: DealDetailsResponse,
      offerType: String
    ): android.content.Intent {
      return android.content.Intent(
              AllPointRewardsApplication.instance,
              com.evrovia.allpointsrewards.view.claimScreen.ClaimActivity::class.java
          )
          .putExtra("DealDetailsResponse", dealDetails)
          .putExtra("offerType", offerType)
    }
  }
}
