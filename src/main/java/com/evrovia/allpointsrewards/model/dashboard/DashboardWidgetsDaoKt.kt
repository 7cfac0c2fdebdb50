/*
 * Converts between dashboard lists and stored widget blobs on the IO scheduler. Reading decodes
 * each emitted blob into a list, and saving encodes a list into a new blob with the default id 0.
 */
@file:JvmName("DashboardWidgetsDaoKt")

package com.evrovia.allpointsrewards.model.dashboard

import app.binary.fromByteArray
import app.binary.listReader
import app.bytes.toByteArray
import app.bytes.writeList
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

fun DashboardWidgetsDao.readDashboardList(): Flowable<List<Dashboard>> {
   // A blob whose decode yields null contributes no item through flatMap, and the stream keeps
   // going.
   return getWidgets().flatMap { dashboardWidgets ->
      Dashboard.reader.listReader().fromByteArray(dashboardWidgets.blob)
         ?.let { Flowable.just(it) }
         ?: Flowable.empty()
   }.subscribeOn(Schedulers.io())
}

fun DashboardWidgetsDao.saveDashboardList(list: List<Dashboard>): Single<Unit> {
   return Single.fromCallable {
      insertWidgets(writeList(list).toByteArray().let(::DashboardWidgetsBlob))
   }.subscribeOn(Schedulers.io())
}
