/*
 * Shows a screen where the user enters an email address and asks for a password-recovery email.
 * onCreate sets up the toolbar and connectivity mixins and takes the app-wide Retrofit instance.
 * It prefills the email field from the launching intent and wires the button to
 * sendRecoverPasswordRequest. That method posts the retailer number and the email, shows a
 * progress dialog while the call runs, and on success shows an alert whose dismissal closes the
 * activity. Each request's subscription goes into compositeDisposable, which onDestroy clears.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.model.v1Service.CommonService
import com.evrovia.allpointsrewards.model.v1Service.RecoverPasswordBody
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.retailerValue
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.registrationScreen.validation.bindEmailInput
import com.evrovia.ontherun.R
import app.share.AppException
import app.either.ensureUnit
import app.option.Option
import app.option.toNullable
import app.common.generalErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.forgot_password_activity.*
import retrofit2.Retrofit

class ForgotPasswordActivity : AppCompatActivity(),
        SessionProvider,
        ConnectivityHost {

    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var connectivityMixin: ConnectivityState

    private lateinit var retrofit: Retrofit
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Make a request to send an email to the user address in order to reset the password for that account.
     */
    private fun sendRecoverPasswordRequest() {
        ensureUnit {

            // A null field text becomes an empty string, which is sent as is because nothing here
            // checks the format.
            val email = input_email.text?.toString() ?: ""

            // Declared outside the chain so that onSubscribed can assign it and onFinish can
            // dismiss it later; the isFinishing check skips dismissal once the activity is
            // closing.
            var progressDialog: ProgressDialog? = null
            val dialog = retrofit.create(CommonService::class.java)
                .postRecoverPassword(RecoverPasswordBody(retailerValue().toInt(), email))
                .compose(connectivityTransformer(this))
                .compose(singleSideEffects(
                        onSubscribed = { progressDialog = ProgressDialog.show(this, "", this.getString(R.string.sending_password), true) },
                        onFinish = { if (!isFinishing) progressDialog?.dismiss() }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
                    // The server's message is shown unless it is blank. For example, a message of
                    // "  " falls back to the stock success string.
                    val alertDialogText = (response.message.nullIfBlank() ?: this.getString(R.string.request_password_successful))
                    dialog.setMessage(alertDialogText)
                    dialog.setPositiveButton(this.getString(R.string.ok), null)
                    // Any dismissal, whether by OK, back or an outside tap, finishes this screen
                    // and returns to the caller.
                    dialog.setOnDismissListener { this.finish() }
                    dialog.show()
                }, { e ->
                    val error = Option.just(e ?: AppException())
                    val handler = generalErrorHandler()
                    error.toNullable()?.let(handler) ?: Option.empty<Throwable>()
                })

            // Stored so that onDestroy can dispose of it. Each button tap adds another
            // subscription.
            this.compositeDisposable.add(dialog)
        }
    }

    companion object Launcher {
        /**
         * Uses the application context, so callers need no Activity. A null email is stored as a
         * null extra under "validEmail".
         */
        fun createIntent(email: String?): Intent {
            return Intent(AllPointRewardsApplication.getInstance(), ForgotPasswordActivity::class.java)
                .putExtra("validEmail", email)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_password_activity)

        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin { title = getString(R.string.forgot_password) }

        connectivityMixin = ConnectivityState(this)

        // Both retrofit and compositeDisposable are lateinit, so they must be set here before the
        // click listener below can use them.
        retrofit = AllPointRewardsApplication.getInstance().oniNetwork.retrofit
        compositeDisposable = CompositeDisposable()

        val emailPrefill = intent.getStringExtra("validEmail")
        bindEmailInput(emailPrefill, input_email, input_layout_email)

        input_email.requestFocus()

        forgotPasswordButton.setOnClickListener { sendRecoverPasswordRequest() }

        // Logs a select_content analytics event on every onCreate, including when the activity is
        // recreated.
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "forgot_password")
        AllPointRewardsApplication.getInstance().firebaseAnalytics.logEvent(
                FirebaseAnalytics.Event.SELECT_CONTENT,
                bundle
        )
    }

    override fun onDestroy() {
        // clear() disposes of any pending request so its callbacks no longer run against this
        // destroyed activity.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
