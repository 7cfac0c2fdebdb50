/*
 * Displays one TokenCard. newInstance stores the card in the fragment's arguments Bundle, and
 * onViewCreated reads it back and fills the title, message and token views of the inflated layout.
 * Keeping the card in the arguments rather than in a field lets Android restore it when it
 * recreates the fragment.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evrovia.ontherun.R

/**
 * Shows the code to enter at the pump.
 */
class TokenPagerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_token_card_mobile_pay, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a card argument, the views keep whatever text the layout gives them.
        val card = arguments?.getParcelable<TokenCard>(ARG_CARD) ?: return
        view.findViewById<TextView>(R.id.title).text = card.title
        view.findViewById<TextView>(R.id.message).text = card.message
        view.findViewById<TextView>(R.id.token).text = card.token
    }

    companion object {
        private const val ARG_CARD = "tokenCard"

        fun newInstance(card: TokenCard) = TokenPagerFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_CARD, card) }
        }
    }
}
