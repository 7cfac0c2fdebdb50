/*
 * Screen where the signed-in user changes their password. onCreate builds the host mixins, the
 * Retrofit service, the toolbar and live field validation, then attaches the click listener. A
 * click validates both fields and sends the change request with a progress dialog shown. On
 * success it saves the new password and finishes after the confirmation dialog is dismissed. The
 * request's Disposable is kept on the activity so onDestroy can cancel it.
 */
package com.evrovia.allpointsrewards.view.changePasswordScreen

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.either.Either
import app.either.rightUnit
import app.option.Option
import app.option.toNullable
import app.common.generalErrorHandler
import com.evrovia.allpointsrewards.model.ChangePassword
import com.evrovia.allpointsrewards.model.ChangePasswordService
import app.share.AppException
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginGuid
import com.evrovia.allpointsrewards.view.launcher.LoginPassword
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.registrationScreen.validation.validateCurrentPassword
import com.evrovia.allpointsrewards.view.registrationScreen.validation.validateNewPassword
import com.evrovia.allpointsrewards.view.registrationScreen.validation.watchCurrentPassword
import com.evrovia.allpointsrewards.view.registrationScreen.validation.watchNewPassword
import com.evrovia.ontherun.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_change_password.*
import retrofit2.HttpException
import retrofit2.Retrofit

class ChangePasswordActivity : AppCompatActivity(), SessionProvider, CallbackHost, ConnectivityHost {

    //region Lifecycle
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Also hands the result to the shared callback handling.
        onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        // These lateinit host properties must be assigned here, before anything reads them.
        // Reading one earlier throws UninitializedPropertyAccessException.
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)

        // The service is built from the application's shared Retrofit instance.
        retrofit = AllPointRewardsApplication.instance.oniNetwork.retrofit()

        val changePasswordService = retrofit.create(ChangePasswordService::class.java)

        // toolbarMixin is set before onCreateToolbarMixin configures the title.
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin { setTitle(getString(R.string.change_password)) }

        // The watchers validate while the user types. The same fields are validated again on
        // click.
        watchCurrentPassword(this, input_current_password, input_layout_current_password)

        watchNewPassword(this, input_new_password, input_layout_new_password)

        change_password_button.setOnClickListener(
            ChangePasswordClickListener(
                this@ChangePasswordActivity,
                changePasswordService
            )
        )
    }

    override fun onDestroy() {
        // Disposing stops the subscriber callbacks from running against a destroyed activity. The
        // field is null if no request was ever sent.
        requestDisposable?.dispose()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }
    //endregion

    //region CallbackHost
    override lateinit var locationMixin: CallbackRegistry
    //endregion

    //region ConnectivityHost
    override lateinit var connectivityMixin: ConnectivityState
    //endregion

    //region Send Button
    private class ChangePasswordClickListener
        (private val activity: ChangePasswordActivity,
         private val changePasswordService: ChangePasswordService
        ) : View.OnClickListener {

        // The validations run in sequence, and each runs only while the result is still Right. For
        // example, an invalid current password skips the new-password check and sends nothing.
        override fun onClick(v: View?) {
            var current: Either<String, Unit> = rightUnit
            if (current is Either.Right<Unit>) {
                current = validateCurrentPassword(
                    activity,
                    activity.input_current_password,
                    activity.input_layout_current_password)
            }
            if (current is Either.Right<Unit>) {
                current = validateNewPassword(
                    activity,
                    activity.input_new_password,
                    activity.input_layout_new_password)
            }
            if (current is Either.Right<Unit>) {
                val value = current.value

                //region Click Processing
                var progress: ProgressDialog? = null

                // The same string is sent as both new and confirmation password and is saved on
                // success.
                val newPassword = activity.input_new_password.text.toString()

                // Each click that passes validation starts a new request, and only the latest
                // Disposable is kept. A null login GUID is passed through as null. The chain
                // applies the connectivity transformer, shows the progress dialog on subscribe and
                // dismisses it on termination unless the activity is finishing, then delivers the
                // result on the main thread.
                activity.requestDisposable =
                        changePasswordService.putPassword(LoginGuid.current()?.value,
                            ChangePassword(
                                password = activity.input_current_password.text.toString(),
                                newPassword = newPassword,
                                confirmNewPassword = newPassword)
                        )
                            .compose(connectivityTransformer(activity))
                            .compose(singleSideEffects(
                                { progress = ProgressDialog.show(activity, "", activity.getString(R.string.processing_with_ellipsis), true) },
                                { if (!activity.isFinishing) progress?.dismiss() }
                            ))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                Consumer<String> { _ -> LoginPassword.save(newPassword); activity.showMessage(activity.getString(R.string.your_password_has_been_changed)) { activity.finish() } },
                                Consumer<Throwable> { err ->
                                    // 300..400, 402..499 응답은 메시지로 보여주고, 나머지는 공통 에러 처리로 넘김
                                    val errorOption: Option<Throwable> = Option.of(err ?: AppException()).toNullable()?.let { error ->
                                        if (error is HttpException && (error.code() in 300..400 || error.code() in 402..499)) {
                                            // For example, a 404 shows the HTTP status message,
                                            // while 401 and 5xx fall through to the general
                                            // handler.
                                            activity.showMessage(error.message())
                                            // Returning none means the general handler is not
                                            // called for these codes.
                                            Option.none()
                                        } else Option.of(error)
                                    } ?: Option.none()
                                    // Receives every error not already shown as a message,
                                    // including a null error replaced by AppException.
                                    val errorHandler = activity.generalErrorHandler()
                                    errorOption.toNullable()?.let { errorHandler.invoke(it) } ?: Option.none()
                                })
                //endregion

                current = rightUnit
            }
        }
    }
    //endregion

    //region Utilities
    companion object {
        /**
         * The intent uses the application context and carries no extras.
         */
        fun newIntent(): Intent {
            return Intent(AllPointRewardsApplication.instance, ChangePasswordActivity::class.java)
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through OK, after which onDismiss runs. On
     * success, onDismiss finishes the activity.
     */
    private fun showMessage(message: String, onDismiss: (() -> Unit)? = null) {
        AlertDialog.Builder(this).run {
            setMessage(message)
            setPositiveButton(getString(R.string.ok), null)
            setOnDismissListener { _ -> onDismiss?.invoke() }
            setCancelable(false)
            show()
        }
    }
    //endregion

    //region Properties
    lateinit var retrofit: Retrofit
    override lateinit var toolbarMixin: ToolbarHolder

    //region requestDisposable
    private var requestDisposable: Disposable? = null
    //endregion

    //endregion
}
