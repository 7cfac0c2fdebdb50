/*
 * Turns card models into pager fragments, choosing the fragment class by card type and passing the
 * key only to cancel cards; fragments are built eagerly and getItem indexes that list directly.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class CardPagerAdapter(fm: FragmentManager, cards: List<BaseCard>, private val key: String) : FragmentStatePagerAdapter(fm) {
    private var cards: List<Fragment> = cards.map { createFragment(it) }

    override fun getCount(): Int {
        return cards.size
    }

    override fun getItem(position: Int): Fragment {
        return cards[position]
    }

    private fun createFragment(
        card: BaseCard
    ): Fragment {
        return when (card) {
            is PayItem -> PromoCardFragment.newInstance(card)
            is DealCard -> DealCardFragment.newInstance(card)
            is StoreCardItem -> StoreCardFragment.newInstance(card)
            is CancelCardItem -> CancelCardFragment.newInstance(card, key)
            is TokenCard -> TokenPagerFragment.newInstance(card)
        }
    }

    fun updateCards(cards: List<BaseCard>) {
        // Appends new fragments after the existing ones instead of replacing them: three current
        // pages plus two new cards give a count of five.
        this.cards = listOf(this.cards, cards.map { createFragment(it) }).flatten()
        notifyDataSetChanged()
    }
}
