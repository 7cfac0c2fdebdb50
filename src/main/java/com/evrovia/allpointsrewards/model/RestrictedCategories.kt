/*
 * Mutable holder for one category's id, name and restricted flag.
 */
package com.evrovia.allpointsrewards.model

class RestrictedCategories {
    var CategoryId: Int = 0
    var IsRestricted: Boolean = false
    var Name: String? = null
}
