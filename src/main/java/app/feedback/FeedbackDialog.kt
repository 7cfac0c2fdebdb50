/*
 * Wraps an AlertDialog in a DialogFragment. Its title and button labels are plain fields set by
 * the Factory's create method, so create must run before the fragment is shown. Each button click
 * is forwarded to a DialogActionListener together with the fragment. The neutral button exists
 * only when a neutral label was supplied. The builder, onCreateView and retainInstance together
 * keep the dialog from being dismissed without a button press and keep the configured instance
 * across configuration changes.
 */
package app.feedback

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class FeedbackDialog : DialogFragment() {
    private var title: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var neutralText: String? = null
    private var listener: DialogActionListener? = null

    companion object Factory {
        fun create(title: String, positiveButton: String, negativeButton: String, neutralButton: String?, listener: DialogActionListener): FeedbackDialog {
            val dialog = FeedbackDialog()
            dialog.title = title
            dialog.positiveText = positiveButton
            dialog.negativeText = negativeButton
            // A null neutralButton leaves neutralText null, which makes onCreateDialog skip the
            // neutral button entirely.
            if (neutralButton != null) {
                dialog.neutralText = neutralButton
            }
            dialog.listener = listener
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(title)
        builder.setCancelable(false)
        // The fragment itself is passed so the listener can dismiss it or open the next dialog.
        // With a null listener, the click only closes the dialog.
        builder.setPositiveButton(positiveText) { _, _ ->
            listener?.onPositiveClick(this)
        }
        builder.setNegativeButton(negativeText) { _, _ ->
            listener?.onNegativeClick(this)
        }
        // This branch is the only place a neutral button is added, so onNeutralClick fires only
        // for dialogs created with a neutral label.
        neutralText?.let {
            builder.setNeutralButton(neutralText) { _, _ ->
                listener?.onNeutralClick(this)
            }
        }
        // Create the AlertDialog object and return it
        return builder.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this instance, including the fields set by create, when the activity is recreated.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialog = dialog
        // The dialog already exists here because DialogFragment builds it through onCreateDialog
        // before creating the view. Outside taps are blocked in addition to the builder's
        // non-cancelable setting.
        dialog?.setCanceledOnTouchOutside(false)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    interface DialogActionListener {
        fun onPositiveClick(dialog: DialogFragment)
        fun onNegativeClick(dialog: DialogFragment)
        fun onNeutralClick(dialog: DialogFragment)
    }
}
