/*
 * Looks through a throwable and its causes for an SSLPeerUnverifiedException. When it finds one,
 * it logs it and shows the insecure-connection message with onDismiss as the close action. Without
 * an onShow from the caller, it builds its own AlertDialog with an OK button and a neutral button
 * that opens R.string.market_url. None tells the handler chain the error was reported, and no
 * match returns Some of the original throwable, not of a cause.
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
import javax.net.ssl.SSLPeerUnverifiedException

class SslPeerErrorHandler(
    private val activity: Activity,
    private val onShow: ((String, () -> Unit) -> Unit)?,
    private val onDismiss: () -> Unit
) : (Throwable) -> Option<Throwable> {

    override fun invoke(throwable: Throwable): Option<Throwable> {
        // Checking every level lets a peer-verification failure wrapped in another exception still
        // get this message. The walk stops at a null cause or one that refers to itself.
        var cause: Throwable? = throwable
        // Walks the throwable and its causes
        while (cause != null && cause != cause.cause) {
            if (cause is SSLPeerUnverifiedException) {
                // The default dialog's OK button has a null click handler, so it only closes the
                // dialog, and showDialog receives onDismiss as the close action.
                val listener = onShow ?: { message, listener ->
                    val dialog = AlertDialog.Builder(activity).apply {
                        setTitle(R.string.connection_insecure)
                        setMessage(message)
                        setNeutralButton(R.string.check_for_update) { _, _ ->
                            activity.startActivity(Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(activity.getString(R.string.market_url))
                            ))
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
