/*
 * Declares card storage access: a Maybe-emitting card query, a Single listing stored Mobile ID
 * rows, and synchronous insert, update and delete of card lists.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

import com.evrovia.allpointsrewards.model.CardData
import io.reactivex.Maybe
import io.reactivex.Single

interface CardRepository {
    /* Queries */
    fun observeCard(): Maybe<CardData>
    fun getMobileIdPrimaryKeys(): Single<List<CardData>>

    /* Insert, update, delete */
    fun insertCards(cards: List<CardData>): List<Long>
    fun updateCards(cards: List<CardData>): Int
    fun deleteCards(cards: List<CardData>): Int
}
