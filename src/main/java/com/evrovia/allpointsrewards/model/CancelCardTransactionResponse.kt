/*
 * Pairs an Error with a display message for a cancel-transaction result.
 */
package com.evrovia.allpointsrewards.model

data class CancelCardTransactionResponse(
        val Error: Error,

        val DisplayMessage: String
)
