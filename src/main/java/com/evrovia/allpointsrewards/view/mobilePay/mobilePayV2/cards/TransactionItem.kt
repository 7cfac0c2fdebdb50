/*
 * Pairs a transaction type with a selected flag and compares items by both values.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import com.evrovia.allpointsrewards.model.PayTransactionType

class TransactionItem(val transactionType: PayTransactionType, var selected: Boolean) {

    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        else if (other is TransactionItem) {

            return transactionType == other.transactionType
                    && selected == other.selected
        }

        return false
    }

    /**
     * Example: a type hash h gives 31*h + 1 when selected and 31*h otherwise, so changing selected
     * changes the hash while an item sits in a hash set or map.
     */
    override fun hashCode(): Int {
        var result = transactionType.hashCode()

        result = 31 * result + if (selected) 1 else 0

        return result
    }

    override fun toString(): String {

        return "Item(transactionType=$transactionType, isSelected=$selected)"
    }
}
