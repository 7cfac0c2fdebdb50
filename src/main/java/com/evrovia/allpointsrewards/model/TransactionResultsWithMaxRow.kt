/*
 * A request wrapper listing queries, each of which carries a row limit.
 */
package com.evrovia.allpointsrewards.model

data class TransactionResultsWithMaxRow(val Querys: List<TransactionWithMaxRow>)
