/*
 * Barcode page. newInstance stores a PayItem in the arguments, and onViewCreated fills the texts
 * and starts a task that draws the value into the ImageView in black. The QR type uses the QR
 * generator; every other type uses BarcodeImageTask.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.model.GenerateQRBitmap
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeImageTask
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType
import com.evrovia.allpointsrewards.view.setTextOrGone
import com.evrovia.ontherun.R

/**
 * One barcode page of the pager: a QR code or a linear barcode of the item's value.
 */
class PromoCardFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_promo_card_mobile_pay, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an item argument the page stays as inflated.
        val item = arguments?.getParcelable<PayItem>(ARG_CARD) ?: return
        view.findViewById<TextView>(R.id.title).text = item.title
        view.findViewById<TextView>(R.id.message).text = item.message
        view.findViewById<TextView>(R.id.humanReadableValue).setTextOrGone(item.humanReadableValue)
        val barcode = view.findViewById<ImageView>(R.id.barcode)
        // A new drawing task starts each time the view is created, for example again after a
        // rotation.
        when (item.type) {
            BarcodeType.QR -> GenerateQRBitmap(barcode, Color.BLACK, item.value).execute()
            else -> BarcodeImageTask(barcode, Color.BLACK, item.type, item.value).execute()
        }
    }

    companion object {
        private const val ARG_CARD = "payItem"

        fun newInstance(card: PayItem) = PromoCardFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_CARD, card) }
        }
    }
}
