package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

import com.evrovia.allpointsrewards.model.CardData
import l.c.j_2
import l.c.x

/**
 * updateMobileIdOnDatabase ignores the values returned by insert, update and delete.
 */
interface CardRepository {
    /* Queries */
    fun observeCard(): j_2<CardData>
    fun getMobileIdPrimaryKeys(): x<List<CardData>>

    /* Insert, update, delete */
    fun insertCards(cards: List<CardData>): List<Long>
    fun updateCards(cards: List<CardData>): Int
    fun deleteCards(cards: List<CardData>): Int
}
