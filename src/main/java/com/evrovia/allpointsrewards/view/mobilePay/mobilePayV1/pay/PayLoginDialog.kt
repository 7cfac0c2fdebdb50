/*
 * Collects an email and PIN, validates them, then requests an auth token and saves its session
 * before running one of two flows chosen by the location argument. For PUMP it checks that a fresh
 * location fix is within the store radius, activates the pump and opens the completion screen. For
 * STORE it shows the token as text and as a QR code for the cashier. newInstance packs all store
 * and pump data into the fragment arguments, and onCreate takes both network services from the
 * host, which must be a PayActivity. Errors are split three ways: PayFailureException keeps the
 * dialog open for a retry, PaymentException backs out, and anything else goes to the general error
 * handler.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.evrovia.allpointsrewards.core.config.storeRadius
import com.evrovia.allpointsrewards.core.config.ziplineMerchantId
import app.callbacks.CallbackHost
import app.callbacks.askLocationRequiredMaybe
import com.evrovia.allpointsrewards.model.ActivateStorePump
import com.evrovia.allpointsrewards.model.ActivateStorePumpResponse
import com.evrovia.allpointsrewards.model.AuthToken
import com.evrovia.allpointsrewards.model.AuthTokenResponse
import com.evrovia.allpointsrewards.model.CancelCardTransaction
import com.evrovia.allpointsrewards.model.GenerateQRBitmap
import com.evrovia.allpointsrewards.model.StorePump
import com.evrovia.allpointsrewards.model.ZiplineService
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.dialogs.fragmentConnectivityTransformer
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pumpTransactionCompleteScreen.PumpTransactionCompleteActivity
import com.evrovia.allpointsrewards.view.registrationScreen.countries.CountryLookup
import com.evrovia.ontherun.R
import app.common.generalErrorHandler
import app.config.UnitConverter
import app.either.Either
import app.either.UnitEithers
import app.share.AppException
import app.option.Option
import app.option.toNullable
import app.prefs.AppPreferences
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PayLoginDialog : DialogFragment() {

    /**
     * These views are assigned in onCreateDialog and read by runPaymentFlow, which only runs after
     * the dialog exists.
     */
    private lateinit var emailInput: TextInputEditText
    private lateinit var pinInput: TextInputEditText
    private lateinit var emailInputLayout: TextInputLayout
    private lateinit var pinInputLayout: TextInputLayout
    private lateinit var dialogLayout: View

    /**
     * Copied from the host PayActivity in onCreate; this one is used for the token request, the
     * other only for pump activation.
     */
    private lateinit var ziplineService: ZiplineService
    private lateinit var ziplineService60SecondTimeout: ZiplineService

    /**
     * Holds the running payment chain so a new tap and onDestroy can dispose it, leaving at most
     * one chain subscribed per dialog.
     */
    private var paymentDisposable: Disposable? = null

    companion object {

        fun newInstance(
            location: PayActivity.Companion.Location,
            paymentCard: String?,
            pumpNumber: Int?,
            storeNumber: String?,
            storeCode: String?,
            storeLatitude: Double?,
            storeLongitude: Double?,
            email: String?,
            locationAccuracy: Float?
        ): PayLoginDialog {
            val payDialog = PayLoginDialog()
            val args = Bundle()
            // Every value goes into the Bundle under a fixed key, and runPaymentFlow and
            // createCompletionIntent read it back under the same key.
            args.putString("paymentCard", paymentCard)

            // pumpNumber is only put when it is non-null; runPaymentFlow uses it only on the PUMP
            // path.
            if (pumpNumber != null) {
                args.putInt("pumpNumber", pumpNumber)
            }

            args.putString("storeNumber", storeNumber)
            args.putString("storeCode", storeCode)
            args.putString("email", email)
            args.putSerializable("extraLocation", location)
            // Bundle primitives cannot hold null, so a missing accuracy becomes 0 and adds nothing
            // to the range check in runPaymentFlow.
            args.putFloat("extraLocationAccuracy", locationAccuracy ?: 0.0f)

            // A missing store coordinate is stored as NaN rather than left out, and the same NaN
            // default is used wherever it is read back.
            args.putDouble("extraStoreLatitude", storeLatitude ?: Double.NaN)
            args.putDouble("extraStoreLongitude", storeLongitude ?: Double.NaN)

            payDialog.arguments = args

            return payDialog
        }

        fun show(
            activity: AppCompatActivity,
            location: PayActivity.Companion.Location,
            paymentCard: String?,
            pumpNumber: Int?,
            storeNumber: String?,
            storeCode: String?,
            storeLatitude: Double?,
            storeLongitude: Double?,
            email: String?,
            locationAccuracy: Float?
        ) {
            newInstance(
                location,
                paymentCard,
                pumpNumber,
                storeNumber,
                storeCode,
                storeLatitude,
                storeLongitude,
                email,
                locationAccuracy
            ).show(
                activity.supportFragmentManager,
                "payDialog"
            )
        }

        /**
         * This lives on the companion, so it is one slot shared by all instances; it holds the
         * delayed pump-message timer, which is disposed when the chain ends or the dialog is
         * destroyed.
         */
        var pendingDisposable: Disposable? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (requireActivity() as PayActivity).let {
            ziplineService = it.ziplineService
            ziplineService60SecondTimeout = it.ziplineService60SecondTimeout
        }
    }

    override fun onResume() {
        super.onResume()

        // The positive button gets its own click listener so that a click
        // doesn't dismiss the dialog
        val dialog = this.dialog as AlertDialog
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // A new progress dialog is built on each resume; the side-effect blocks in runPaymentFlow
        // show and hide it, and setCancelable(false) keeps the user from dismissing it while a
        // request runs.
        val progressDialog = ProgressDialog(requireActivity())
        progressDialog.apply {
            setMessage(getString(R.string.processing_with_ellipsis))
            setCancelable(false)
        }

        positiveButton.setOnClickListener {
            runPaymentFlow(progressDialog)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing both chains stops the delayed message and the payment result from reaching a
        // fragment that has been destroyed.
        pendingDisposable?.dispose()
        paymentDisposable?.dispose()
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val email = arguments?.getString("email")
        val layoutInflater = requireActivity().layoutInflater
        dialogLayout = layoutInflater.inflate(R.layout.pay_login_dialog, null)
        val textDisplay = dialogLayout.findViewById<TextView>(R.id.text)
        emailInput = dialogLayout.findViewById(R.id.input_email)
        pinInput = dialogLayout.findViewById(R.id.input_pin)
        // The PIN field takes focus first; the email argument is passed to bindEmailField together
        // with the email field.
        pinInput.requestFocus()
        emailInputLayout = dialogLayout.findViewById(R.id.input_layout_email)
        pinInputLayout = dialogLayout.findViewById(R.id.input_layout_pin)
        CountryLookup.bindEmailField(requireContext(), email, emailInput, emailInputLayout)
        CountryLookup.bindPinField(requireContext(), pinInput, pinInputLayout)

        textDisplay.text = getString(R.string.zipline_login, getString(R.string.mobile_pay_card_name))

        // The non-null cast throws if the argument is missing; newInstance always puts it.
        val location = arguments?.getSerializable("extraLocation") as PayActivity.Companion.Location

        // The when covers both enum values, so the button reads as pump authorization for PUMP and
        // payment authorization for STORE.
        val buttonLabel = when (location) {
            PayActivity.Companion.Location.PUMP -> getString(R.string.authorize_pump)
            PayActivity.Companion.Location.STORE -> getString(R.string.authorize_payment)
        }

        return AlertDialog.Builder(requireActivity()).apply {
            setView(dialogLayout)
            setPositiveButton(buttonLabel, null)
            setNegativeButton(getString(R.string.cancel), null)
            // Not cancelable, so only the Cancel button or a finished flow closes the dialog.
            setCancelable(false)
        }.create()
    }

    // Validates the inputs, requests an authentication token and then either
    // activates the pump or shows the in-store code
    private fun runPaymentFlow(progressDialog: ProgressDialog) {
        // Because validation stops at the first Left, a bad email and a bad PIN together show only
        // the email error, and the PIN is checked after the email passes.
        val dialogErrors = UnitEithers.rightUnit
            // Mutually exclusive cases. If an error occurs passing through the first `if`, it'll fail
            // out of the rest of the remaining branches.
            .let { prevResult ->
                if (prevResult is Either.Right) {
                    CountryLookup.validateEmail(requireActivity(), emailInput, emailInputLayout)
                } else {
                    prevResult
                }
            }.let { prevResult ->
                if (prevResult is Either.Right) {
                    CountryLookup.validatePin(requireActivity(), pinInput, pinInputLayout)
                } else {
                    prevResult
                }
            }

        // When validation fails nothing is sent and the dialog stays open with the field errors
        // shown.
        if (dialogErrors is Either.Right) {
            val location = arguments?.getSerializable("extraLocation") as PayActivity.Companion.Location
            // We already have our pump number at this point
            val pumpNumber = arguments?.getInt("pumpNumber") ?: -1
            val storeNumber = arguments?.getString("storeNumber") ?: ""
            val storeCode = arguments?.getString("storeCode") ?: ""

            val email = emailInput.text.toString()
            val pin = pinInput.text.toString()
            // This is the accuracy passed in through the arguments; the fresh fix adds its own
            // accuracy in the range check.
            val locationAccuracy = arguments?.getFloat("extraLocationAccuracy") ?: 0.0f

            val storeLatitude = arguments?.getDouble("extraStoreLatitude") ?: Double.NaN
            val storeLongitude = arguments?.getDouble("extraStoreLongitude") ?: Double.NaN

            // Disposing first means repeated taps leave only the latest chain subscribed, so
            // results from an earlier tap are dropped.
            paymentDisposable?.dispose()
            // The token request and the session save run on the io scheduler; observeOn moves
            // everything after them to the main thread, because the next steps use
            // requireActivity, getString and a location prompt.
            paymentDisposable = requestAuthToken(email, pin)
                .subscribeOn(Schedulers.io())
                .flatMap(SaveZiplineInstanceMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { response ->
                    when (location) {
                        // On the PUMP path a Maybe that completes without a location makes
                        // flatMapSingle fail with a NoSuchElementException, which reaches the
                        // general error branch.
                        PayActivity.Companion.Location.PUMP -> {
                            // Check that the user is at the store, then activate the pump
                            (requireActivity() as CallbackHost).askLocationRequiredMaybe(60f, 10L)
                                .flatMapSingle f@{ location ->

                                    val smallestDistance = FloatArray(1)
                                    // distanceBetween writes the distance in meters into index 0.
                                    // For example, with the radius at 160 m, a stored accuracy of
                                    // 20 and a fix accuracy of 15, the limit is 195 m: 180 m
                                    // activates the pump and 200 m fails.
                                    Location.distanceBetween(
                                        location.latitude,
                                        location.longitude,
                                        storeLatitude,
                                        storeLongitude,
                                        smallestDistance
                                    )

                                    // The store radius is widened by the accuracy of both locations
                                    if (smallestDistance[0] <=
                                        UnitConverter.milesToMeters(storeRadius.toDouble()) + locationAccuracy + location.accuracy) {
                                        // The activation response is only checked by
                                        // ActivateStorePumpErrorMapper; the value passed on is
                                        // built from the auth token response.
                                        activateStorePump(
                                            response.Token,
                                            pumpNumber,
                                            storeNumber,
                                            storeCode
                                        ).map {
                                            // Need to send the token for pump authorization
                                            toPumpAuth(response)
                                        }
                                    } else {
                                        // PaymentException sends the user back out of the screen
                                        // in the error branch rather than letting them retry.
                                        Single.error(PaymentException(getString(R.string.store_out_of_range)))
                                    }
                                }
                        }
                        // The STORE path makes no further network call; the token from the first
                        // request is all it needs.
                        PayActivity.Companion.Location.STORE -> {
                            // This will show the qr code dialog
                            Single.just(toInStoreAuth(response))
                        }
                    }
                }.compose(singleSideEffects({
                    // The first block shows progress and the second hides it; both skip their work
                    // when the activity is finishing, since showing or hiding a window on a
                    // finishing activity can fail.
                    if (!requireActivity().isFinishing) {
                        progressDialog.show()

                        if (location == PayActivity.Companion.Location.PUMP) {
                            // After a delay, change progress dialog message to prompt user to look at pump display
                            pendingDisposable = Observable.just(Unit)
                                .delay(resources.getInteger(R.integer.mobile_pay_blocking_pump_message_delay_ms).toLong(), TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    progressDialog.setMessage(getString(R.string.please_see_pump_display_for_next_steps))
                                }, IgnoreErrorConsumer)
                        }
                    }

                }, {
                    if (!requireActivity().isFinishing) {
                        progressDialog.hide()
                        // Disposing here stops the message from changing if the chain ends before
                        // the delay runs out.
                        pendingDisposable?.dispose()
                    }
                }))
                .subscribe({ authYield ->
                    // Cache the email used to log in
                    val applicationCache = AppPreferences
                    // The email is saved only after a successful result, on both the pump and the
                    // store path.
                    applicationCache.setMobilePayEmailId(email)

                    // Left carries the pump result and Right the in-store result, matching
                    // toPumpAuth and toInStoreAuth above.
                    when (authYield) {
                        is Either.Left -> {
                            val authToken = authYield.value
                            // The third and fourth components are passed on as the session and
                            // token of the CancelCardTransaction.
                            val session = authToken.component3()
                            val token = authToken.component4()

                            // The dialog is dismissed before the completion screen starts and the
                            // host activity finishes.
                            dismiss()
                            val intent = createCompletionIntent(
                                CancelCardTransaction(
                                    session,
                                    token,
                                    StorePump(
                                        pumpNumber,
                                        storeNumber,
                                        storeCode
                                    ),
                                    ziplineMerchantId
                                )
                            )
                            startActivity(intent)
                            requireActivity().finish()
                        }
                        is Either.Right -> {
                            // The fourth component is shown both as plain text and as the QR
                            // image.
                            val authToken = authYield.value.component4()

                            val instoreView = layoutInflater.inflate(R.layout.zipline_token_instore_view ,null)
                            val tokenText = instoreView.findViewById<TextView>(R.id.token)
                            val qr = instoreView.findViewById<ImageView>(R.id.qr)

                            tokenText.text = authToken
                            GenerateQRBitmap(qr, Color.BLACK, authToken).execute()

                            AlertDialog.Builder(requireActivity())
                                .apply {
                                    setTitle(getString(R.string.display_code_to_cashier))
                                    setView(instoreView)
                                    // Done closes this dialog and finishes the host activity,
                                    // ending the in-store flow.
                                    setPositiveButton(getString(R.string.done)) { _, _ ->
                                        dismiss()
                                        requireActivity().finish()
                                    }
                                    setCancelable(false)
                                }.show()
                        }
                    }
                }, { throwable ->
                    (Option.some(throwable ?: AppException()).toNullable()?.let { throwable ->
                        when (throwable) {
                            is PayFailureException -> {
                                // For a server-reported failure only this alert closes on OK, so
                                // the login dialog stays open for a retry.
                                AlertDialog.Builder(requireActivity())
                                    .apply {
                                        setMessage(throwable.message)
                                        setPositiveButton(getString(R.string.ok), null)
                                        setCancelable(false)
                                    }.show()

                                // Returning none marks the error as handled, so it is neither
                                // logged nor passed to the general handler.
                                Option.none()
                            }
                            is PaymentException -> {
                                AlertDialog.Builder(requireActivity())
                                    .apply {
                                        setMessage(throwable.message)
                                        // OK on this alert calls onBackPressed on the host
                                        // activity.
                                        setPositiveButton(getString(R.string.ok)) { _, _ ->
                                            requireActivity().onBackPressed()
                                        }
                                        setCancelable(false)
                                    }.show()

                                Option.none()
                            }
                            else -> Option.some(throwable)
                        }
                    } ?: Option.none()).toNullable()?.let { t ->
                        logError(t)
                        // Only errors outside the two known types reach this point; they are
                        // logged first and then passed to the activity's general error handler.
                        Option.some(t).toNullable()?.let {
                            requireActivity()
                                .generalErrorHandler()
                                .invoke(it)
                        } ?: Option.none()
                    } ?: Option.none()
                })
        }
    }

    private fun createCompletionIntent(transaction: CancelCardTransaction): Intent {
        // The store coordinates are read again here so the completion screen gets the same values,
        // with NaN for any that are missing.
        val storeLat = arguments?.getDouble("extraStoreLatitude") ?: Double.NaN
        val storeLng = arguments?.getDouble("extraStoreLongitude") ?: Double.NaN

        return PumpTransactionCompleteActivity.createIntent(listOf("PAYATPUMP"), transaction, storeLat, storeLng)
    }

    private fun requestAuthToken(email: String, pin: String): Single<AuthTokenResponse> {
        // The email, PIN and ziplineMerchantId go into AuthToken, and AuthTokenErrorMapper makes a
        // response with a non-zero Error.ID fail with a PayFailureException.
        return ziplineService.getAuthToken("", AuthToken(
            email,
            pin,
            ziplineMerchantId,
            false
        )).compose(fragmentConnectivityTransformer(this))
            .flatMap(AuthTokenErrorMapper)
    }

    private fun activateStorePump(
            token: String,
            pumpNumber: Int,
            storeNumber: String,
            storeCode: String
    ): Single<ActivateStorePumpResponse> {
        // Pump activation uses the service with the longer timeout, while the token request uses
        // the regular one.
        return ziplineService60SecondTimeout.activateStorePump(
            "",
            ActivateStorePump(token, StorePump(pumpNumber, storeNumber, storeCode), ziplineMerchantId)
        ).compose(fragmentConnectivityTransformer(this))
            .flatMap(ActivateStorePumpErrorMapper)
    }
}
