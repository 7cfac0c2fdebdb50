/*
 * Builds a Retrofit client for the cards endpoint and returns its cards as an Rx Single, passed
 * through the host's connectivity transformer and then turned from an array into a list.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.CardsService
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import app.font.google.FontFamily
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Extension on ConnectivityHost, so the receiver itself goes to connectivityTransformer;
 * fontFamily is forwarded unchanged.
 */
fun ConnectivityHost.getCardsData(
    fontFamily: FontFamily? = null
): Single<List<CardData>>? {
    val cardsService = AllPointRewardsApplication.instance.oniNetwork.retrofit.create(CardsService::class.java)
    return cardsService.getCards().compose(connectivityTransformer<Array<CardData>>(this, fontFamily))?.map(CardArrayToList)
}

/**
 * Stateless function used by map: it copies each emitted array into a list in the same order, and
 * an empty array gives an empty list.
 */
private object CardArrayToList : Function<Array<CardData>, List<CardData>> {
    override fun apply(it: Array<CardData>) = it.toList()
}
