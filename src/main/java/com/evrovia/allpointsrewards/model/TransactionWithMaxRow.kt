/*
 * One report query made of a session, a token and a row limit, all as strings.
 */
package com.evrovia.allpointsrewards.model

data class TransactionWithMaxRow(val SessionID: String,
                                 val Token: String,
                                 val MaxRows: String)
