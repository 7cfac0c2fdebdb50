/*
 * Host-side contract for the mobile pay flow. StoreCardFragment calls showSelectPump with its
 * current pump number, which is null until one has been picked.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.PayTransactionType
import com.evrovia.allpointsrewards.model.Store

/**
 * Implemented by the mobile pay host: a store and transaction type were picked, or the pump
 * picker should be shown.
 */
interface TransactionListener {
    fun onItemAction(store: Store, type: PayTransactionType, index: Int?)
    fun showSelectPump(index: Int?)
}
