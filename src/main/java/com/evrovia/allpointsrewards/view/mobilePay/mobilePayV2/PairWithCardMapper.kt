/*
 * Pairs each incoming card, placed first, with the fixed card given at construction, placed
 * second.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.CardData
import io.reactivex.functions.Function

class PairWithCardMapper(private val cardData: CardData) : Function<CardData, Pair<CardData, CardData>> {
    override fun apply(it: CardData) = Pair(it, cardData)
}
