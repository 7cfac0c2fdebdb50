/*
 * Not a data class, so instances compare by reference, not by field values.
 */
package com.evrovia.allpointsrewards.model

class DashboardCount(val Count: String?,
                     val Text: String?,
                     val Key: String?,
                     val NavigationId: String?)
