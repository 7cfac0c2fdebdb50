/*
 * Drives the sign-in screen: the user's email and password go through password validation, then a
 * basic-auth consumer request, a cache clear and, on success, storage of session data, preferences
 * and analytics before the activity finishes. `signIn` builds one Rx chain per attempt and keeps
 * it in `compositeDisposable`, which is cleared before each new attempt and disposed in
 * `onDestroy`. The activity result starts as `Canceled` in `onCreate` and becomes `LoggedIn` only
 * on success. The `Navigator` companion launches the screen from a fragment and turns the returned
 * result code back into a `LoginResult` by ordinal.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.common.generalErrorHandler
import app.prefs.AppPreferences
import app.share.AppException
import app.either.flatMap
import app.either.rightUnit
import app.option.Option
import app.option.map
import okhttp3.Credentials
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.database.VolatileDatabase
import com.evrovia.allpointsrewards.core.fcm.PushNotificationTokenWorker
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.v1Service.ConsumerResponse
import com.evrovia.allpointsrewards.model.v1Service.ConsumerService
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.LoginEmail
import com.evrovia.allpointsrewards.view.launcher.LoginGuid
import com.evrovia.allpointsrewards.view.launcher.LoginId
import com.evrovia.allpointsrewards.view.launcher.LoginPassword
import com.evrovia.allpointsrewards.view.launcher.SecuredData
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.registrationScreen.countries.CountryLookup
import com.evrovia.allpointsrewards.view.setCrashlyticsKeys
import com.evrovia.allpointsrewards.view.showSoftKeyboard
import com.evrovia.ontherun.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import retrofit2.HttpException
import retrofit2.Retrofit

class LoginActivity : AppCompatActivity(), SessionProvider, ConnectivityHost {

    private lateinit var retrofit: Retrofit
    /**
     * Holds at most the current sign-in request, because `signIn` clears it before adding a new
     * one.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    private lateinit var inputEmail: TextInputEditText
    private lateinit var inputPassword: TextInputEditText
    private lateinit var inputLayoutEmail: TextInputLayout
    private lateinit var forgotPassword: TextView
    private lateinit var inputLayoutPassword: TextInputLayout
    private lateinit var signInButton: Button

    /**
     * Both mixin properties come from the implemented interfaces and must be set in `onCreate`
     * before anything uses the toolbar or the connectivity transformer.
     */
    override lateinit var toolbarMixin: ToolbarHolder

    override lateinit var connectivityMixin: ConnectivityState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin {
            title = getString(R.string.log_in)
        }
        connectivityMixin = ConnectivityState(this)
        retrofit = AllPointRewardsApplication.instance.oniNetwork.retrofit
        compositeDisposable = CompositeDisposable()

        inputEmail = findViewById<TextInputEditText>(R.id.input_email)!!
        // Email gets focus first so the soft keyboard opens on the field the user fills in first.
        inputEmail.requestFocus()
        showSoftKeyboard()

        signInButton = findViewById<Button>(R.id.sign_in_button)!!
        signInButton.setOnClickListener {
            signIn()
        }
        inputPassword = findViewById<TextInputEditText>(R.id.input_password)!!
        inputLayoutPassword = findViewById<TextInputLayout>(R.id.input_layout_password)!!
        inputLayoutEmail = findViewById<TextInputLayout>(R.id.input_layout_email)!!

        forgotPassword = findViewById<TextView>(R.id.forgot_password)!!
        forgotPassword.setOnClickListener {
            // Clears the typed password and its error before leaving, and hands over the current
            // email text to `ForgotPasswordActivity`; `overridePendingTransition(0, 0)` turns off
            // the switch animation.
            inputPassword.text?.clear()
            inputLayoutPassword.error = null
            val intent = ForgotPasswordActivity.createIntent(inputEmail.text.toString())
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        CountryLookup.watchEmail(this, "", inputEmail, inputLayoutEmail)
        CountryLookup.watchPassword(this, inputPassword, inputLayoutPassword)

        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.SELECT_CONTENT,
            Bundle().apply { putString(FirebaseAnalytics.Param.CONTENT_TYPE, "login") }
        )

        // The result code is the enum ordinal, which `handleResult` decodes; setting `Canceled`
        // here means leaving without a successful login reports `Canceled`.
        setResult(LoginResult.Canceled.ordinal)
    }

    override fun onDestroy() {
        // Disposing before `super.onDestroy()` stops an in-flight request from calling back into a
        // destroyed activity.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Runs as an Either chain, so if `validatePassword` yields a left value the network request is
     * never built.
     */
    private fun signIn() {
        rightUnit
            .flatMap { CountryLookup.validatePassword(this, inputPassword, inputLayoutPassword) }
            .flatMap {
                val email = inputEmail.text.toString()
                val password = inputPassword.text.toString()
                val consumerService = retrofit.create(ConsumerService::class.java)
                var progressDialog: ProgressDialog? = null

                // Clearing cancels any earlier request, so repeated taps on sign-in leave only the
                // newest login running.
                compositeDisposable.clear()
                // The stages run in this order: connectivity handling, then `ConsumerFetcher`
                // clearing the cache, then the progress dialog shown on subscribe and dismissed on
                // finish, and finally delivery on the main thread.
                val disposable = consumerService.getConsumer(Credentials.basic(email, password))
                    .compose(connectivityTransformer(this@LoginActivity))
                    .flatMap(ConsumerFetcher)
                    .compose(
                        singleSideEffects(
                            onSubscribed = {
                                progressDialog = ProgressDialog.show(this, "", getString(R.string.signing_in), true)
                            },
                            onFinish = {
                                if (!isFinishing) progressDialog?.dismiss() }
                        )
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ consumerResp ->
                        AllPointRewardsApplication.instance.firebaseAnalytics
                            .logEvent(FirebaseAnalytics.Event.LOGIN, null)
                        // The `!!` calls throw if the response lacks a login id, guid or email.
                        // The stored password is the one the user typed, since the response does
                        // not provide it.
                        val securedData = SecuredData(
                            loginId = LoginId(consumerResp.loginId?.toString()!!),
                            loginGuid = LoginGuid(consumerResp.guid!!),
                            loginEmail = LoginEmail(consumerResp.email!!),
                            loginPassword = LoginPassword(password)
                        )
                        SecuredData.setSecuredData(securedData)
                        AppPreferences.putLoginScopedString(this, consumerResp.firstName, "login_user_name")
                        setCrashlyticsKeys(consumerResp.guid, "${consumerResp.firstName} ${consumerResp.lastName}", consumerResp.email)
                        // Resets this global preference to 0 on every successful login.
                        AllPointRewardsApplication.instance.globalSharedPreferences.edit().putLong(getString(R.string.pref_drop_send_notification_until), 0).apply()
                        // Push token sync and the Mixpanel event run only after the secured data
                        // has been stored.
                        PushNotificationTokenWorker.enqueueSync()
                        MixpanelEvent.SignIn.send()
                        // `LoggedIn` replaces the default `Canceled` result just before
                        // `finish()`, so the caller sees success.
                        setResult(LoginResult.LoggedIn.ordinal)
                        finish()
                    }, { throwable ->
                        Option.of(throwable ?: AppException())
                            .map {
                                // A 401 becomes a dialog with the invalid-user message. Any other
                                // error, or an `AppException` if the throwable is null, goes
                                // unchanged to `generalErrorHandler`.
                                if (it is HttpException && it.code() == 401) {
                                    DialogException(getString(R.string.invalid_user))
                                } else {
                                    it
                                }
                            }
                            .flatMap(generalErrorHandler())
                    })
                compositeDisposable.add(disposable)
                // The request is asynchronous, so the chain returns right as soon as the request
                // is subscribed, whatever the login outcome turns out to be.
                rightUnit
            }
    }

    companion object Navigator {

        /**
         * Starting through the fragment sends the result to that fragment's `onActivityResult`,
         * where it should be passed to `handleResult`.
         */
        fun start(fragment: Fragment) {
            fragment.startActivityForResult(
                createIntent(),
                requestCode
            )
        }

        /**
         * Returns null when the request code is not this screen's or the result code is no
         * `LoginResult` ordinal. For example, `resultCode` -1 (`RESULT_OK`) gives `getOrNull(-1)`
         * = null. Otherwise it returns whatever `resultHandler` returns.
         */
        fun <A> handleResult(
            incomingRequestCode: Int,
            resultCode: Int,
            @Suppress("UNUSED_PARAMETER") data: Intent?,
            resultHandler: (LoginResult) -> A
        ): A? {
            if (incomingRequestCode == requestCode) {
                val loginResult = LoginResult.values().getOrNull(resultCode)
                if (loginResult != null) {
                    return resultHandler(loginResult)
                }
            }
            return null
        }

        // Request code derived from the class name, kept within 16 bits
        private val requestCode: Int
            get() = LoginActivity::class.java.name.hashCode() and 0xFFFF

        /**
         * Builds the intent from the application context, so it holds no reference to the calling
         * fragment.
         */
        private fun createIntent(): Intent =
            Intent(
                AllPointRewardsApplication.instance,
                LoginActivity::class.java
            )
    }

    /**
     * Holds no state, so one shared instance serves every request. It waits for
     * `VolatileDatabase.clearCacheAsync()` and then re-emits the unchanged response, and an error
     * from the cache clear reaches the subscribe error handler instead of the success path.
     */
    private object ConsumerFetcher : Function<ConsumerResponse, Single<ConsumerResponse>> {
        override fun apply(consumerResponse: ConsumerResponse): Single<ConsumerResponse> {
            return VolatileDatabase.clearCacheAsync().map { consumerResponse }
        }
    }
}
