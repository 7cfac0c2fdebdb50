/*
 * A reply holding an Error and an optional list of transaction receipts.
 */
package com.evrovia.allpointsrewards.model

data class TransactionReceiptsResponse(val Error: Error, val TransactionReceipts: List<TransactionReceipts>?)
