/*
 * Callback for an action on a store card with a chosen transaction type and optional index.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import com.evrovia.allpointsrewards.model.PayTransactionType

interface ItemActionListener {
    fun onItemAction(
        item: StoreCardItem,
        transactionType: PayTransactionType,
        index: Int?
    )
}
