/*
 * Holds one restriction category's name, id and nullable restriction flag.
 */
package com.evrovia.allpointsrewards.model.v1Service

data class RestrictionSetting (
    val name: String?,
    val isRestricted: Boolean?,
    val restrictedCategoryId: Int?
)
