/*
 * Builds the error handling that activities use. generalErrorHandler passes a throwable through a
 * fixed sequence of handlers, and each handler either reports the error to the user and returns
 * None or returns the same throwable in Some for the next one. Reporting goes through an optional
 * onShow(message, onClose) callback, or a singleton dialog when none is given. onDismiss is passed
 * as the close action, so callers learn when the message is closed. The last handler reports
 * anything still left with a generic message and ends in None.
 */
package app.common

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import app.callbacks.ActivityException
import app.option.Option
import app.option.toSome
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.core.database.VolatileDatabase
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.ErrorBody
import com.evrovia.allpointsrewards.view.clearCrashlyticsKeys
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.dialogs.DialogAbortException
import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.dialogs.showDialogSingleton
import com.evrovia.allpointsrewards.view.launcher.LoginId
import com.evrovia.allpointsrewards.view.launcher.SecuredData
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.ZiplineException
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.ontherun.R
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.facebook.login.LoginManager
import com.google.gson.GsonBuilder
import retrofit2.HttpException

/**
 * Order matters. Aborted dialogs are checked first so they close without a new message. The SSL
 * and certificate checks come before the HTTP and catch-all handlers, so a wrapped TLS failure
 * gets the insecure-connection text instead of the generic one. handleUnexpectedErrors is last
 * because it takes any throwable.
 */
fun Activity.generalErrorHandler(
    onShow: ((String, () -> Unit) -> Unit)? = null,
    onDismiss: () -> Unit = {}
): (Throwable) -> Option<Throwable> = {
    Option.toSome(it)
        .flatMap(handleDismissOnly(onDismiss))
        .flatMap(handleLocationUnavailable(onShow, onDismiss))
        .flatMap(handleZiplineError(onShow, onDismiss))
        .flatMap(handleOniServiceError(onShow, onDismiss))
        .flatMap(SslPeerErrorHandler(this, onShow, onDismiss))
        .flatMap(CertPathErrorHandler(this, onShow, onDismiss))
        .flatMap(handleHttpErrors(onShow, onDismiss))
        .flatMap(handleUnexpectedErrors(onShow, onDismiss))
}

/**
 * Just executes onDismiss when the dialog was aborted; no fancy
 *
 * @param onDismiss Function0<Unit>
 * @return (Throwable) -> Option<Throwable>
 */
fun handleDismissOnly(
    onDismiss: () -> Unit = {}
): (Throwable) -> Option<Throwable> {
    // Only the top-level type is checked, so a DialogAbortException wrapped inside another
    // throwable is passed on to the later handlers.
    return {
        when (it) {
            is DialogAbortException -> {
                onDismiss()
                Option.toNone()
            }
            else -> it.toSome()
        }
    }
}

/**
 * Handle errors when it is not possible to get the geo-location
 *
 * @receiver Activity
 * @param onShow Function2<String, Function0<Unit>, Unit>?
 * @param onDismiss Function0<Unit>
 * @return (Throwable) -> Option<Throwable>
 */
fun Activity.handleLocationUnavailable(
    onShow: ((String, () -> Unit) -> Unit)?,
    onDismiss: () -> Unit
): (Throwable) -> Option<Throwable> {
    return {
        when (it) {
            is ActivityException -> run {
                // Any ActivityException, whatever its own message, is shown as the
                // location-unavailable text.
                val listener = onShow ?: { message, listener ->
                    showDialogSingleton(
                        message,
                        listener
                    )
                }
                listener(getString(R.string.unable_to_get_location), onDismiss)
                Option.toNone()
            }
            else -> it.toSome()
        }
    }
}

/**
 * Handle oni SDK failures
 *
 * @receiver Activity
 * @param onShow Function2<String, Function0<Unit>, Unit>?
 * @param onDismiss Function0<Unit>
 * @return (Throwable) -> Option<Throwable>
 */
fun Activity.handleOniServiceError(
    onShow: ((String, () -> Unit) -> Unit)?,
    onDismiss: () -> Unit
): (Throwable) -> Option<Throwable> {
    return {
        when (it) {
            is DialogException -> run {
                val listener = onShow ?: { message, listener ->
                    showDialogSingleton(message, listener)
                }
                // The exception's own text is preferred, and a null message, or one that
                // nullIfBlank turns into null, falls back to the generic string.
                listener(
                    it.message?.nullIfBlank() ?: getString(R.string.something_went_wrong_message),
                    onDismiss
                )
                Option.toNone()
            }
            else -> it.toSome()
        }
    }
}

/**
 * Handle Zipline sdk failures
 *
 * @receiver Activity
 * @param onShow Function2<String, Function0<Unit>, Unit>?
 * @param onDismiss Function0<Unit>
 * @return (Throwable) -> Option<Throwable>
 */
fun Activity.handleZiplineError(
    onShow: ((String, () -> Unit) -> Unit)?,
    onDismiss: () -> Unit
): (Throwable) -> Option<Throwable> {
    return {
        when (it) {
            is ZiplineException -> run {
                val listener = onShow ?: { message, listener ->
                    showDialogSingleton(message, listener)
                }
                listener(
                    it.message.nullIfBlank() ?: getString(R.string.something_went_wrong_message),
                    onDismiss
                )
                Option.toNone()
            }
            else -> it.toSome()
        }
    }
}

/**
 * Handle http errors with status code and error messages from the API
 *
 * @receiver Activity
 * @param onShow Function2<String, Function0<Unit>, Unit>?
 * @param onDismiss Function0<Unit>
 * @return (Throwable) -> Option<Throwable>
 */
fun Activity.handleHttpErrors(
    onShow: ((String, () -> Unit) -> Unit)?,
    onDismiss: () -> Unit
): (Throwable) -> Option<Throwable> {
    return {
        when (it) {
            is HttpException -> run {
                val listener = onShow ?: { message, listener ->
                    showDialogSingleton(message, listener)
                }
                // 401 is tested before the 4xx range, so it never reaches the body parsing below.
                // It signs the user out locally by clearing secured data, Crashlytics keys,
                // notifications, cached data, preferences and the Facebook session, then asks the
                // user to sign in again.
                if(it.code() == 401) {
                    SecuredData.clear()
                    clearCrashlyticsKeys()
                    MixpanelEvent.SignOut.send()
                    // A failure while logging the analytics event is swallowed so it cannot stop
                    // the rest of the sign-out.
                    try {
                        Answers.getInstance().logCustom(
                            CustomEvent("Logout By 401").putCustomAttribute("Login ID", LoginId.current()?.value)
                        )
                    } catch (e: Exception) {}
                    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
                    // The cache clear is only started here, and the dialog is shown without
                    // waiting for it to finish.
                    VolatileDatabase.clearCacheAsync().subscribe()
                    AppPreferences.clearPreferences()
                    LoginManager.getInstance().logOut()
                    listener(
                        getString(R.string.re_authentication_message),
                        {
                            // When the message is closed, the caller's onDismiss runs before the
                            // dashboard is opened.
                            onDismiss()
                            startActivity(DashboardActivity.newIntent())
                        }
                    )

                } else if(it.code() in 400..499) {
                    // Reading the body can throw, and any failure is treated as having no body,
                    // which leads to the exception's own message below.
                    val errorBody = try {
                        it.response()?.errorBody()?.string()
                    } catch (e: Exception) {
                        null
                    }
                    // Message priority is the parsed ErrorBody.message, then the HttpException
                    // message, then the generic string. For example, a body Gson cannot parse is
                    // shown as its raw text, while JSON whose ErrorBody.message comes out null
                    // falls through to it.message().
                    val message = if (errorBody != null) {
                        // Falls back to the raw body when it cannot be parsed
                        val parsed = try {
                            GsonBuilder().create().fromJson(errorBody, ErrorBody::class.java).message
                        } catch (e: Exception) {
                            errorBody
                        }
                        parsed?.nullIfBlank() ?: it.message().nullIfBlank()
                    } else {
                        it.message().nullIfBlank()
                    }

                    listener(
                        message ?: getString(R.string.something_went_wrong_message),
                        onDismiss
                    )

                } else {
                    // Codes outside 400..499, such as 500, get only the generic message and are
                    // printed and logged, unlike client errors.
                    listener(
                        getString(R.string.something_went_wrong_message),
                        onDismiss
                    )
                    it.printStackTrace()
                    logError(it)
                }
                // Every HttpException ends the chain, whatever its code was.
                Option.toNone()
            }
            else -> it.toSome()
        }
    }
}

/**
 * Catch all error handler for any remaining error
 *
 * @receiver Activity
 * @param onShow Function2<String, Function0<Unit>, Unit>?
 * @param onDismiss Function0<Unit>
 * @return (Throwable) -> Option<Throwable>
 */
fun Activity.handleUnexpectedErrors(
    onShow: ((String, () -> Unit) -> Unit)? = null,
    onDismiss: () -> Unit = {}
): (Throwable) -> Option<Throwable> {
    return {
        // Anything reaching here was not recognised by an earlier handler, so it is always printed
        // and logged before the generic message is shown.
        it.printStackTrace()
        logError(it)
        // The display function is wrapped in Some, and the flatMap body shows the generic message
        // and returns None, so the result keeps its Option type.
        Option.toSome(onShow ?: { message, onClick -> showDialogSingleton(message, onClick) })
            .flatMap { show ->
                show(getString(R.string.something_went_wrong_message), onDismiss)
                Option.toNone()
            }
    }
}
