/*
 * Cancel-pump page. newInstance packs the card and a Zipline key into the arguments, and
 * onViewCreated shows the card and wires the cancel button to a Zipline cancel call. The
 * subscription is kept in disposable so onDestroyView can dispose it. A successful call leaves the
 * screen through the activity's back handling.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.view.dialogs.fragmentConnectivityTransformer
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.PrimaryZiplineServiceProvider
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.ZiplineException
import com.evrovia.ontherun.R
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/**
 * The authorized pump, with a button that cancels the authorization and leaves the screen.
 */
class CancelCardFragment : Fragment() {

    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_cancel_card_mobile_pay, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a card argument the view stays as inflated and the button gets no listener.
        val card = arguments?.getParcelable<CancelCardItem>(ARG_CARD) ?: return
        val key = arguments?.getString(ARG_KEY) ?: ""
        view.findViewById<TextView>(R.id.title).text = card.title
        view.findViewById<TextView>(R.id.message).text = card.message
        view.findViewById<TextView>(R.id.pump).text = card.index.toString()
        view.findViewById<Button>(R.id.cancel).setOnClickListener { button ->
            button.isEnabled = false
            // The button is disabled while the call runs, so another tap cannot start a second
            // request. Only the error path enables it again, since success leaves the screen. A
            // response with a non-zero Error.ID becomes a ZiplineException and takes that same
            // error path.
            disposable = PrimaryZiplineServiceProvider().cancelCardTransaction(key, card.cancelPump)
                .compose(fragmentConnectivityTransformer(this))
                .flatMap { response ->
                    if (response.Error.ID == 0) Single.just(response)
                    else Single.error(ZiplineException(response.Error.Message))
                }
                .subscribe({ activity?.onBackPressed() }, {
                    logError(it)
                    button.isEnabled = true
                })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops the callbacks from touching the button or activity after the view is
        // gone.
        disposable?.dispose()
    }

    companion object {
        private const val ARG_CARD = "cancelCard"
        private const val ARG_KEY = "ziplineKey"

        fun newInstance(card: CancelCardItem, key: String) = CancelCardFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_CARD, card)
                putString(ARG_KEY, key)
            }
        }
    }
}
