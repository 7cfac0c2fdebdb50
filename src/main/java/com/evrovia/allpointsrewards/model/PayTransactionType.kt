/*
 * Lists the two payment places, each with display text read from string resources when the enum
 * first loads.
 */
package com.evrovia.allpointsrewards.model

import com.evrovia.allpointsrewards.view.getStringResource
import com.evrovia.ontherun.R

enum class PayTransactionType(val text: String) {
    PUMP(getStringResource(R.string.pay_at_pump)), STORE(getStringResource(R.string.pay_in_store));

    companion object {
        /**
         * Matches the exact constant name, so "pump", "Pump" or null all return null.
         */
        fun byType(type: String?): PayTransactionType? = values().firstOrNull { it.name == type }
    }
}
