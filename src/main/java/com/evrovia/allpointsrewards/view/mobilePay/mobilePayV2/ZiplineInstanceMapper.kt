/*
 * Converts stored zipline instances into transaction queries, one for each instance, keeping the
 * session ID and token and using the fixed string "30"; an empty list gives an empty list.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.TransactionWithMaxRow
import com.evrovia.allpointsrewards.model.database.ZiplineInstance
import io.reactivex.functions.Function

object ZiplineInstanceMapper : Function<List<ZiplineInstance>, List<TransactionWithMaxRow>> {
    override fun apply(list: List<ZiplineInstance>): List<TransactionWithMaxRow> =
        list.map { TransactionWithMaxRow(it.sessionId, it.token, "30") }
}
