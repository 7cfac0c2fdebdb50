/*
 * A request body listing the transaction queries whose results are fetched.
 */
package com.evrovia.allpointsrewards.model

data class TransactionResults(val Querys: List<Transaction>)
