/*
 * Tells whether a card's type is MOBILE_ID, ignoring case; a null card or a null type gives false.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import com.evrovia.allpointsrewards.model.CardData

internal object CardTypeFilter {
    fun isMobileIdCard(card: CardData?): Boolean =
        card?.cardType?.equals("MOBILE_ID", ignoreCase = true) ?: false
}
