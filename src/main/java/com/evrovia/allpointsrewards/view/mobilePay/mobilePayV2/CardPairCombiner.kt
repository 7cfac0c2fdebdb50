/*
 * Wraps the zipline card and the mobile ID card into one completed Single, in that order, without
 * any network work.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.CardData
import io.reactivex.Single

object CardPairCombiner : (CardData, CardData) -> Single<Pair<CardData, CardData>> {
    override fun invoke(ziplineCard: CardData, mobileId: CardData): Single<Pair<CardData, CardData>> =
        Single.just(Pair(ziplineCard, mobileId))
}
