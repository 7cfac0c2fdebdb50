/*
 * Shows a dialog where the user types a code and redeems it, with a spinner taking the Redeem
 * button's place while a request runs. Taps on Redeem and the keyboard's Done action merge into
 * one stream. That stream drops input while a request is pending, calls RedeemService through the
 * connectivity gate, and on success closes this dialog and shows a confirmation. On failure the
 * button comes back and a 404 shows as an inline invalid-code error, while other errors go to
 * shared handlers. The stream then resubscribes to keep listening, and the subscription lives
 * until onDestroyView disposes it.
 */
package com.evrovia.allpointsrewards.view.mobileCodes

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.view.RxView
import com.evrovia.allpointsrewards.view.dialogs.fragmentConnectivityTransformer
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginGuid
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.animateToTextColor
import com.evrovia.ontherun.R
import app.share.AppException
import app.common.handleDismissOnly
import app.common.handleHttpErrors
import app.option.Option
import app.option.toNullable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import io.reactivex.subjects.PublishSubject
import retrofit2.HttpException

/**
 * Dialog that lets the user redeem a code
 */
class RedeemCodeDialog : DialogFragment() {
    /**
     * Holds the submit stream's subscription from onCreateDialog; disposing it in onDestroyView
     * ends the stream.
     */
    private var disposable: Disposable? = null
    /**
     * Built on first use by RedeemServiceProvider from the application's mixpanelNetwork retrofit
     * instance.
     */
    private val service by lazy(RedeemServiceProvider)

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val contents = activity.layoutInflater.inflate(R.layout.dialog_redeem_code, null)

        val input = contents.findViewById<EditText>(R.id.input_code)
        val redeemButton = contents.findViewById<Button>(R.id.redeem)
        val loader = contents.findViewById<ProgressBar>(R.id.loader)
        val inputLayout = contents.findViewById<TextInputLayout>(R.id.input_layout_code)
        val cancelButton = contents.findViewById<Button>(R.id.cancel)

        val buttonClicks = PublishSubject.create<Unit>()

        // Captured by the closures below: set when a submit passes the filter, and cleared only on
        // error, since success closes the dialog.
        var requestPending = false

        cancelButton.setOnClickListener {
            dialog?.dismiss()
        }

        // Both submit paths need the Redeem button enabled, and ButtonEnableTextWatcher enables it
        // only for non-blank input.
        input.setOnEditorActionListener(SubmitOnEnterListener(redeemButton, buttonClicks))
        input.addTextChangedListener(ButtonEnableTextWatcher(redeemButton))

        // Fades view in from zero alpha and fades otherView out, hiding it when its fade ends;
        // swapping the arguments reverses the swap between the loader and the Redeem button.
        fun crossFade(view: View, otherView: View) {
            view.animate().setListener(null) // else the fade-out that the fade-in cancels still hides view
            val shortAnimTime =
                resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate()
                .alpha(1f)
                .setDuration(shortAnimTime)
                .setListener(null)

            otherView.animate()
                .alpha(0f)
                .setDuration(shortAnimTime)
                .setListener(ViewHideListener(otherView))
        }

        // The button's clicks and the keyboard's Done presses feed one stream, so both go through
        // the same pending check.
        disposable = Observable.merge(
            RxView.clicks(redeemButton).map { Unit },
            buttonClicks
        )
            .filter(PendingRequestFilter { requestPending })
            .doOnNext {
                requestPending = true
                inputLayout.error = null

                crossFade(loader, redeemButton)
            }
            .flatMap {
                // The entered code is trimmed before sending, so " ab12 " is posted as "ab12". The
                // retailer id comes from a string resource and the user id from the current login.
                // The connectivity gate may show the no-connection dialog before the request
                // starts.
                service.redeemCode(
                    getString(R.string.app_retailer_value),
                    LoginGuid.current()?.value!!,
                    input.text.toString().trim()
                )
                    .compose(fragmentConnectivityTransformer(this))
                    .toObservable()
            }
            .doOnError {
                requestPending = false
                crossFade(redeemButton, loader)

                // A 404 from the server is shown as an invalid code on the input field, and the
                // dialog stays open for another try.
                if (it is HttpException && it.code() == 404) {
                    inputLayout.error = getString(R.string.code_not_valid)

                } else {
                    // Pass the error through the shared error handlers
                    val ex = Option.of(it ?: AppException())
                    val dismissHandler = handleDismissOnly()
                    // The HTTP handler runs only when the dismiss handler returns a non-empty
                    // Option.
                    val handled = ex.toNullable()?.let(dismissHandler) ?: Option.empty<Throwable>()
                    val httpHandler = requireActivity().handleHttpErrors(null, {})
                    handled.toNullable()?.let(httpHandler) ?: Option.empty<Throwable>()
                }
            }
            // A failed redeem is shown above; resubscribing keeps later taps on Redeem working.
            .retry()
            .share()
            .subscribe {
                // Reached only on success, because retry() resubscribes after every error;
                // requestPending stays set because the dialog is closing.
                dialog?.dismiss()

                val builder = AlertDialog.Builder(requireActivity())
                builder.setMessage(R.string.code_redeemed_with_exclamation)
                builder.setPositiveButton(getString(R.string.ok), null)
                builder.show()
            }

        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(getString(R.string.redeem_code))
        builder.setView(contents)

        // create rather than show, because DialogFragment shows the returned dialog itself.
        return builder.create()
    }

    /**
     * Serves as the initializer for the lazy service property, so invoke runs on the first access
     * of service.
     */
    private object RedeemServiceProvider: () -> RedeemService {
        override fun invoke(): RedeemService {
            return AllPointRewardsApplication.instance.mixpanelNetwork.retrofit
                .create(RedeemService::class.java)
        }
    }

    /**
     * Lets a tap through only while the supplier reports no pending request; reading through a
     * lambda gets the captured flag's current value on each test.
     */
    private class PendingRequestFilter(private val pending: () -> Boolean) : Predicate<Unit> {
        override fun test(t: Unit) = !pending()
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden view keeps its place in the layout.
     */
    private class ViewHideListener(private val hiddenView: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            hiddenView.visibility = View.INVISIBLE
        }
    }

    private class SubmitOnEnterListener(
        private val button: Button,
        private val subject: PublishSubject<Unit>) : TextView.OnEditorActionListener {

        /**
         * Handles only the Done action and returns true for it even when the disabled button means
         * nothing is submitted; other actions return false and get default handling.
         */
        override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
            if (i == EditorInfo.IME_ACTION_DONE) {
                if (button.isEnabled) {
                    subject.onNext(Unit)
                }
                return true

            } else {
                return false
            }
        }
    }

    private class ButtonEnableTextWatcher(private val button: Button) : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {}

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // Text of three spaces trims to empty, so the button is disabled and animates to
            // black_37; any non-space character enables it in the primary color.
            val isValid = text?.trim()?.isNotEmpty() ?: false
            val textColor = if (isValid) R.color.primary else R.color.black_37

            button.isEnabled = isValid
            button.animateToTextColor(textColor, android.R.integer.config_shortAnimTime)
        }
    }
}
