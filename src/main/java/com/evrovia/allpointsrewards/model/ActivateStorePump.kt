/*
 * Bundles a token, a StorePump and a merchant ID as one value.
 */
package com.evrovia.allpointsrewards.model

data class ActivateStorePump(
        val Token: String,

        val Store: StorePump,

        val MerchantID: String
)
