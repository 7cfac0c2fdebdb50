/*
 * Finds a certificate path validation failure anywhere in a throwable's cause chain and reports it
 * as an insecure connection, either through the caller's onShow or through an AlertDialog whose
 * neutral button opens the URL in R.string.market_url. It plugs into the Option-returning handler
 * chain: None means the error was reported, and Some hands the original throwable on unchanged.
 */
package app.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import app.option.Option
import com.evrovia.allpointsrewards.view.dialogs.showDialog
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.ontherun.R
import java.security.cert.CertPathValidatorException

class CertPathErrorHandler(
    private val activity: Activity,
    private val onShow: ((String, () -> Unit) -> Unit)?,
    private val onDismiss: () -> Unit
) : (Throwable) -> Option<Throwable> {

    override fun invoke(throwable: Throwable): Option<Throwable> {
        // The walk stops at a null cause or at a throwable that is its own cause. For example, an
        // IOException wrapping a CertPathValidatorException fails the first check, moves to the
        // wrapped exception, matches it and returns None.
        var cause: Throwable? = throwable
        // Walks the throwable and its causes
        while (cause != null && cause != cause.cause) {
            if (cause is CertPathValidatorException) {
                // A non-null onShow replaces the built-in dialog entirely, so the update button
                // exists only on the default path.
                val listener = onShow ?: { message, listener ->
                    val dialog = AlertDialog.Builder(activity).apply {
                        setTitle(R.string.connection_insecure)
                        setMessage(message)
                        setNeutralButton(R.string.check_for_update) { _, _ ->
                            activity.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(activity.getString(R.string.market_url))
                                )
                            )
                        }
                        setPositiveButton(R.string.ok, null)
                    }
                    showDialog(dialog, listener)
                }
                logError(cause)
                listener(
                    activity.getString(R.string.insecure_connection_description),
                    onDismiss
                )
                cause.printStackTrace()
                return Option.toNone()
            }
            cause = cause.cause
        }
        return Option.toSome(throwable)
    }
}
