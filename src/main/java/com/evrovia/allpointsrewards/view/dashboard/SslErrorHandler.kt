/*
 * Detects an SSLPeerUnverifiedException anywhere in a failure's cause chain. When one is present,
 * it logs it, shows an insecure-connection dialog and returns Option.none so callers treat the
 * error as handled. Without one, it returns the original error in Option.some for the next
 * handler; DashboardActivity passes that to CertPathErrorHandler.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.evrovia.allpointsrewards.view.dialogs.showDialog
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.ontherun.R
import app.option.Option
import javax.net.ssl.SSLPeerUnverifiedException

class SslErrorHandler(
    private val activity: Activity,
    private val showDialog: ((String, () -> Unit) -> Unit)? = null,
    private val onDismiss: () -> Unit
) : (Throwable) -> Option<Throwable> {

    /**
     * For example, a wrapper exception whose cause is an SSLPeerUnverifiedException matches that
     * cause. A chain with no such exception ends at the first null cause and yields null.
     */
    override fun invoke(error: Throwable): Option<Throwable> {
        // First SSLPeerUnverifiedException in the cause chain, stopping at a self-referencing cause
        val causes = generateSequence(error, Throwable::cause)
            .takeWhile { it != it.cause }
            .firstOrNull { it is SSLPeerUnverifiedException }

        return if (causes == null) Option.some(error)
        else {
            // The default dialog's positive button opens the market_url page and its negative
            // button only closes it. The builder goes to the imported showDialog helper together
            // with this lambda's own onDismiss parameter.
            val showDialogDefault: (String, () -> Unit) -> Unit = { message, onDismiss ->
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.connection_insecure)
                builder.setMessage(message)
                builder.setPositiveButton(R.string.check_for_update) { _, _ ->
                    activity.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getString(R.string.market_url))))
                }
                builder.setNegativeButton(R.string.ok, null)
                showDialog(builder, onDismiss)
            }
            // Passing a function in the constructor replaces the default dialog; passing null
            // keeps it.
            val dialog = showDialog ?: showDialogDefault
            causes.logError()
            dialog.invoke(
                activity.getString(R.string.insecure_connection_description),
                onDismiss
            )

            causes.printStackTrace()
            // None marks the error handled, so callers skip the later handlers.
            Option.none()
            Option.none()
        }
    }
}
