/*
 * Keeps exactly one Mobile ID row in storage. With no row it inserts the card. Otherwise it
 * deletes every row after the first and updates the card under the first row's guid. For example,
 * rows [a, b, c] delete b and c and save the card with a's guid. Everything runs on the io
 * scheduler.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

import com.evrovia.allpointsrewards.model.CardData
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

fun CardRepository.updateMobileIdOnDatabase(mobileIdCard: CardData): Single<Unit> =
    getMobileIdPrimaryKeys()
        .flatMap {
            if (it.isEmpty()) {
                insertCards(listOf(mobileIdCard)).first()
                Single.just(Unit)
            } else {
                if (it.size > 1) {
                    val cardsToDelete = it.drop(1)
                    deleteCards(cardsToDelete)
                }
                updateCards(listOf(mobileIdCard.copy(guid = it.first().guid)))
                Single.just(Unit)
            }
        }
        .subscribeOn(Schedulers.io())
