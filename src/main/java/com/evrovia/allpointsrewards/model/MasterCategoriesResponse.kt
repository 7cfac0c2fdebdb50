/*
 * Category list response in which every field is mutable and defaults to null.
 */
package com.evrovia.allpointsrewards.model

data class MasterCategoriesResponse(
        override var ErrorCode: String? = null,
        override var ErrorMessage: String? = null,
        var MasterCategory: List<Categories>? = null
) : OniErrorInterface
