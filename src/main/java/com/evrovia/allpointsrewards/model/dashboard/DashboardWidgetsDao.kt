/*
 * Declares a stream of stored widget blobs and a method that stores one.
 */
package com.evrovia.allpointsrewards.model.dashboard

import io.reactivex.Flowable

interface DashboardWidgetsDao {
   fun getWidgets(): Flowable<DashboardWidgetsBlob>

   fun insertWidgets(widgets: DashboardWidgetsBlob)
}
