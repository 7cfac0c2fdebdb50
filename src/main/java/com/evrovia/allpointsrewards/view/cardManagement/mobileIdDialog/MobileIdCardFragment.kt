/*
 * Resolves one CardData as a Maybe and renders it on the main thread. A card in the arguments is
 * used directly. Otherwise repository.observeCard() runs on the io scheduler. If it completes
 * empty, fetchMobileId loads the cards through the host activity, saves the first Mobile ID card
 * and emits it. The subscription is kept in disposable and disposed in onDestroyView, so a late
 * result is not delivered to a destroyed view. Any failure, including no card found, only reaches
 * logError.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.view.cardManagement.CardTypeFilter
import com.evrovia.allpointsrewards.view.cardManagement.getCardsData
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeImageTask
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.ontherun.R
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Shows the Mobile ID card's barcode and number. The card comes from the arguments; without one
 * it is read from the stored Mobile ID row, and failing that fetched with the cards and stored.
 */
class MobileIdCardFragment : Fragment() {

    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_mobile_id_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val repository = AllPointRewardsApplication.instance.volatileDatabase.mobileIdDao()
        // newInstance(null) stores a null parcelable, which reads back null here and takes the
        // repository path.
        val card: Maybe<CardData> = arguments?.getParcelable<CardData>(ARG_CARD_DATA)
            ?.let { Maybe.just(it) }
            ?: repository.observeCard()
                .subscribeOn(Schedulers.io())
                .switchIfEmpty(fetchMobileId(repository).toMaybe())
        disposable = card
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showCard(view, it) }, { logError(it) })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    private fun fetchMobileId(repository: CardRepository): Single<CardData> =
        ((activity as? ConnectivityHost)?.getCardsData() ?: Single.error(MobileIdNotFoundException))
            .flatMap { cards ->
                cards.find { CardTypeFilter.isMobileIdCard(it) }
                    ?.let { mobileId -> repository.updateMobileIdOnDatabase(mobileId).map { mobileId } }
                    ?: Single.error(MobileIdNotFoundException)
            }

    private fun showCard(view: View, card: CardData) {
        // The readable barcode text wins; without a barcode or that value, the card number is
        // shown.
        view.findViewById<TextView>(R.id.number).text = card.barcode?.humanReadableValue ?: card.number
        // If the label has no matching BarcodeType, or there is no barcode value, only the number
        // is shown and the image view is left untouched.
        val type = BarcodeType.fromLabel(card.barcode?.type) ?: return
        val value = card.barcode?.value ?: return
        BarcodeImageTask(view.findViewById<ImageView>(R.id.barcode), Color.BLACK, type, value).execute()
    }

    companion object {
        private const val ARG_CARD_DATA = "cardData"

        fun newInstance(cardData: CardData?) = MobileIdCardFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_CARD_DATA, cardData) }
        }
    }
}
